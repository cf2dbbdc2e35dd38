package com.seltafen.repository.model.livesession

import com.squareup.moshi.Json

/**
 * Asks for the video room token of the booking book_id within the company cid.
 */
data class RoomTokenRequest(
    @field:Json(name = "cid") val cid: String,
    @field:Json(name = "book_id") val bookId: String
)
