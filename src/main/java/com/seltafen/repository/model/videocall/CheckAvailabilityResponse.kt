/*
 * Moshi model pairing a success flag with a list of DayAvailability slots.
 */
package com.seltafen.repository.model.videocall

import com.squareup.moshi.Json

data class CheckAvailabilityResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "data") val data: List<DayAvailability>
)
