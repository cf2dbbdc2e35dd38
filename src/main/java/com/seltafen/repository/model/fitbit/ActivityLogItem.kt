/*
 * Maps one activity log entry; every field is nullable, and duration is a Long here, unlike the
 * Int in ActivitiesItem.
 */
package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

data class ActivityLogItem(
    @field:Json(name = "duration")
    val duration: Long?,
    @field:Json(name = "calories")
    val calories: Int?,
    @field:Json(name = "averageHeartRate")
    val averageHeartRate: Int?,
    @field:Json(name = "startTime")
    val startTime: String?,
)
