/*
 * Answer to a reset-link request; message is empty when absent.
 */
package com.seltafen.repository.model.login

data class ResetLinkResponse(
    val message: String = ""
)
