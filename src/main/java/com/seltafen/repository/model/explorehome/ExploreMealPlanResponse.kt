package com.seltafen.repository.model.explorehome

import com.squareup.moshi.Json

/**
 * Both fields are non-null, so a payload lacking success or mealplan fails to parse.
 */
data class ExploreMealPlanResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "mealplan") val mealplan: ExploreMealPlan
)
