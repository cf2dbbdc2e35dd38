/*
 * Old and new password for changing the user's password within company cid.
 */
package com.seltafen.repository.model.login

data class ChangePasswordRequest(
    val cid: String,
    val oldPassword: String,
    val newPassword: String
)
