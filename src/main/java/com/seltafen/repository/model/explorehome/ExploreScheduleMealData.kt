package com.seltafen.repository.model.explorehome

import com.squareup.moshi.Json

/**
 * One day of a meal program: the main meal entry.
 */
data class ExploreScheduleMealData(
    @Json(name = "main") val main: ExploreScheduleMeal? = null
)
