/*
 * Reply to account deletion, holding a non-null success flag and message.
 */
package com.seltafen.repository.model.account

import com.squareup.moshi.Json

data class DeleteAccountResponse(@field:Json(name = "success") val success: Boolean, @field:Json(name = "message") val message: String)
