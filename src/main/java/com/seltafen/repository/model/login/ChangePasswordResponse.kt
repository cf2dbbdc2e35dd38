/*
 * Answer to a password change; message stays empty when the answer lacks it.
 */
package com.seltafen.repository.model.login

data class ChangePasswordResponse(
    val message: String = ""
)
