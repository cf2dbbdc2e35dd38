/*
 * Moshi model of a booking result; status_code is mutable with a constructor default of 200.
 */
package com.seltafen.repository.model.videocall

import com.squareup.moshi.Json

data class BookVideoCallResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "status_code") var status_code: Int = 200,
    @Json(name = "message") val message: String
)
