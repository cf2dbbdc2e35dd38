/*
 * Wraps the list of activity log entries; the list itself may be null.
 */
package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

data class FitBitActivityLogResponse(
    @field:Json(name = "activities")
    val activities: List<ActivityLogItem>?,
)
