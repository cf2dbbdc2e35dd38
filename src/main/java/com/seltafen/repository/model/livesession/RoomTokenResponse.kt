/*
 * Room token answer: success flag, optional message, and data holding token and room name; data
 * defaults to an empty RoomTokenData when absent.
 */
package com.seltafen.repository.model.livesession

import com.squareup.moshi.Json

data class RoomTokenResponse(
    @field:Json(name = "success") val success: Boolean = false,
    @field:Json(name = "message") val message: String? = null,
    @field:Json(name = "data") val data: RoomTokenData = RoomTokenData()
)

data class RoomTokenData(
    @field:Json(name = "token") val token: String? = null,
    @field:Json(name = "room_name") val roomName: String? = null
)
