/*
 * Wraps a success flag and a profile list read from JSON key data.
 */
package com.seltafen.repository.model.account

import com.squareup.moshi.Json

data class UserProfileByIdResponse(@field:Json(name = "success") val success: Boolean, @field:Json(name = "data") val profiles: List<UserProfile>?)
