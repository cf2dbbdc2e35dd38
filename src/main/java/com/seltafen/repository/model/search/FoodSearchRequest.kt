/*
 * Search request body: query goes out as q, and next defaults to null.
 */
package com.seltafen.repository.model.search

import com.squareup.moshi.Json

data class FoodSearchRequest(
    @Json(name = "q") val query: String,
    @Json(name = "next") val next: String? = null
)
