/*
 * Recipe search reply whose data list wraps each recipe in a RecipeSearchData entry.
 */
package com.seltafen.repository.model.search

import com.squareup.moshi.Json

data class RecipeSearchResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: Int,
    @Json(name = "data") val data: List<RecipeSearchData>
)
