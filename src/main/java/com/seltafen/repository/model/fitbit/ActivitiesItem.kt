/*
 * Maps one entry of the activities list in the user activity response; every field is nullable, so
 * any key may be absent.
 */
package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

data class ActivitiesItem(
    @field:Json(name = "duration")
    val duration: Int?,
    @field:Json(name = "activityId")
    val activityId: Int?,
    @field:Json(name = "distance")
    val distance: Double?,
    @field:Json(name = "name")
    val name: String?,
    @field:Json(name = "startTime")
    val startTime: String?,
    @field:Json(name = "calories")
    val calories: Int?,
    @field:Json(name = "steps")
    val steps: Int?,
)
