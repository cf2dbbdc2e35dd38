package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

/**
 * Heart data of one day; the resting rate is missing on days without enough readings.
 */
data class Value(
    @field:Json(name = "restingHeartRate")
    val restingHeartRate: Int?,
)
