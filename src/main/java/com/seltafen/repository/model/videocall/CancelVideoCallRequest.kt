/*
 * Moshi request body naming the cid, the book_id and a time string.
 */
package com.seltafen.repository.model.videocall

import com.squareup.moshi.Json

data class CancelVideoCallRequest(
    @Json(name = "cid") val cid: String,
    @Json(name = "book_id") val book_id: String,
    @Json(name = "time") val time: String
)
