package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

/**
 * Answer of the OAuth token call, for both the first exchange and a refresh.
 */
data class FitBitUserTokenResponse(
    @field:Json(name = "access_token")
    val accessToken: String? = null,
    @field:Json(name = "refresh_token")
    val refreshToken: String? = null,
    @field:Json(name = "user_id")
    val userId: String? = null,
)
