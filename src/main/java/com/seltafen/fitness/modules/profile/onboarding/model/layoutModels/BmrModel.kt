/*
 * Holds one selectable BmrOptions entry with its title and selection state.
 */
package com.seltafen.fitness.modules.profile.onboarding.model.layoutModels

import com.seltafen.repository.data.BmrOptions

/**
 * bmrOption has no default, so every construction must pass it.
 */
data class BmrModel(
    var title: String? = "", var isSelected: Boolean = false, var type: String? = "bmr",
    var bmrOption: BmrOptions
)
