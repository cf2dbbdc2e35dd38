/*
 * Email and password sign-in body for the company cid.
 */
package com.seltafen.repository.model.login

data class LoginPasswordRequest(
    val cid: String,
    val email: String,
    val password: String
)
