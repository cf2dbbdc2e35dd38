package com.seltafen.repository.model.login

/**
 * token is the custom sign-in token for Firebase Auth.
 */
data class SetPasswordResponse(
    val token: String = "",
    val isFirstLogin: Boolean = false
)
