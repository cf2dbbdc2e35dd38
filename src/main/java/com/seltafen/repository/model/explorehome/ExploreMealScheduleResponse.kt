package com.seltafen.repository.model.explorehome

import com.squareup.moshi.Json

/**
 * Wrapper for the meal program call; mealProgram is required, so a response without it fails to
 * parse.
 */
data class ExploreMealScheduleResponse(
    @Json(name = "success")
    val success: Boolean,

    @Json(name = "mealProgram")
    val mealProgram: ExploreMealSchedule
)
