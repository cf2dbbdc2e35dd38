/*
 * Asks for a password reset link for email within company cid.
 */
package com.seltafen.repository.model.login

data class ResetLinkRequest(
    val cid: String,
    val email: String
)
