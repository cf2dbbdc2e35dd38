/*
 * Holds one tile's title, description, image url and selection state.
 */
package com.seltafen.fitness.modules.profile.onboarding.model.layoutModels

/**
 * type defaults to single_select and every flag starts false.
 */
data class TileAddModel(
    var title: String? = "", var isSelected: Boolean = false, var desc: String = "",
    var imgUrl: String = "", var type: String? = "single_select", var isUserAdded: Boolean = false,
    var isTileAddModel: Boolean = false
)
