/*
 * Moshi request body with a non-null cid and time string.
 */
package com.seltafen.repository.model.videocall

import com.squareup.moshi.Json

data class BookVideoCallRequest(
    @Json(name = "cid") val cid: String,
    @Json(name = "time") val time: String
)
