/*
 * Search reply: data maps to foodItems, and next is an untyped nullable map that is kept without
 * further typing.
 */
package com.seltafen.repository.model.search

import com.squareup.moshi.Json

data class FoodSearchResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: Int,
    @Json(name = "next") val next: Map<Any, Any>?,
    @Json(name = "data") val foodItems: List<SearchFoodItem>
)
