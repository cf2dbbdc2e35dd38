/*
 * Request body that sends an account's cid and its password for deletion.
 */
package com.seltafen.repository.model.account

import com.squareup.moshi.Json

data class DeleteAccountRequest(
    @field:Json(name = "cid")
    val cid: String,
    @field:Json(name = "password")
    val password: String
)
