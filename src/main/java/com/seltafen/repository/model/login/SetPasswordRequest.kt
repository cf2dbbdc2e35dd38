package com.seltafen.repository.model.login

/**
 * ftbdcode is the code the login link handed out for setting a password.
 */
data class SetPasswordRequest(
    val ftbdcode: String,
    val password: String
)
