package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

/**
 * authorizationCode is sent as "code"; the property names map to the snake_case form keys.
 */
data class FitBitUserTokenRequest(

    @field:Json(name = "client_id")
    val clientId: String?,
    @field:Json(name = "grant_type")
    val grantType: String?,
    @field:Json(name = "redirect_uri")
    val redirectUri: String?,
    @field:Json(name = "code")
    val authorizationCode: String?,
    @field:Json(name = "code_verifier")
    val codeVerifier: String?,
)
