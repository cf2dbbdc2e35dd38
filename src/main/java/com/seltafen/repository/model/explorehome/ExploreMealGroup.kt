/*
 * Models one meal group of an explore meal plan for Moshi decoding; each field maps a JSON key
 * through @Json and defaults to null.
 */
package com.seltafen.repository.model.explorehome

import com.squareup.moshi.Json

data class ExploreMealGroup(
    @Json(name = "calories") val calories: Double? = null,
    @Json(name = "food_items") val food_items: List<ExploreMealFoodItem>? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "iftime") val iftime: String? = null,
    @Json(name = "notes") val notes: String? = null,
    @Json(name = "manual") val manual: Boolean? = null,
    @Json(name = "order") val order: Int? = null
)
