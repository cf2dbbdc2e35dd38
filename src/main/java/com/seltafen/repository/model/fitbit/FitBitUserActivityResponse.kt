/*
 * Top-level user activity response: an optional summary plus an optional list of ActivitiesItem
 * entries.
 */
package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

data class FitBitUserActivityResponse(
    @field:Json(name = "summary")
    val summary: Summary?,
    @field:Json(name = "activities")
    val activities: List<ActivitiesItem>?,
)
