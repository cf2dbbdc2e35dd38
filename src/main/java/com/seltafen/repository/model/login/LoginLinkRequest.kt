package com.seltafen.repository.model.login

/**
 * Asks the backend to mail a sign-in link for email within the company cid.
 */
data class LoginLinkRequest(
    val cid: String,
    val email: String
)
