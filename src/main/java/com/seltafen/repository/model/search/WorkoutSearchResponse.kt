/*
 * Moshi model holding a success flag, an integer message and WorkoutSearchData entries.
 */
package com.seltafen.repository.model.search

import com.squareup.moshi.Json

data class WorkoutSearchResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: Int,
    @Json(name = "data") val data: List<WorkoutSearchData>
)
