/*
 * One food entry in a meal, with a type, a quantity and detail data, all nullable.
 */
package com.seltafen.repository.model.explorehome

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * alternatives holds the same type, so each substitute can list its own alternatives in turn.
 */
@Keep
data class ExploreMealFoodItem(
    @field:Json(name = "type") val type: String? = null,
    @field:Json(name = "quantity") val quantity: Float? = null,
    @field:Json(name = "data") val data: ExploreMealFoodItemData? = null,
    @field:Json(name = "alternatives") val alternatives: List<ExploreMealFoodItem>? = null
)
