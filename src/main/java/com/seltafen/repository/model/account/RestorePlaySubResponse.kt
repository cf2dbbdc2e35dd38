/*
 * Reply shape for the restore call: a success flag plus a message string.
 */
package com.seltafen.repository.model.account

import com.squareup.moshi.Json

data class RestorePlaySubResponse(@field:Json(name = "success") val success: Boolean, @field:Json(name = "message") val message: String)
