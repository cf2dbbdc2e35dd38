/*
 * Moshi model holding only a success flag and a message string.
 */
package com.seltafen.repository.model.videocall

import com.squareup.moshi.Json

data class CancelVideoCallResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: String
)
