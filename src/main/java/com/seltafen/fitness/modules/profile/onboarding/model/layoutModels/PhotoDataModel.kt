/*
 * Holds a photo's url, an Int text and its selected and mandatory flags.
 */
package com.seltafen.fitness.modules.profile.onboarding.model.layoutModels

data class PhotoDataModel(
    var url: String? = "", var text: Int, var isSelected: Boolean = false,
    var isMandatory: Boolean = false
)
