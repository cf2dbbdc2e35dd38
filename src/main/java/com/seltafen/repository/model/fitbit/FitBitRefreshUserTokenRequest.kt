/*
 * Body for a token refresh: the grant type and refresh token, serialized under snake_case keys.
 */
package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

data class FitBitRefreshUserTokenRequest(

    @field:Json(name = "grant_type")
    val grantType: String,
    @field:Json(name = "refresh_token")
    val refreshToken: String,
)
