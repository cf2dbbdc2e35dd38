/*
 * Moshi request body asking for one food item by id and type.
 */
package com.seltafen.repository.model.search

import com.squareup.moshi.Json

data class FoodDetailRequest(@Json(name = "id") val id: String, @Json(name = "type") val type: String)
