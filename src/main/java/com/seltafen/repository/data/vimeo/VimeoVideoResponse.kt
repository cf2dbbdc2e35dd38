/*
 * Moshi-mapped response carrying a success flag and an optional dash string.
 */
package com.seltafen.repository.data.vimeo

import com.squareup.moshi.Json

class VimeoVideoResponse(
    @field:Json(name = "success") val success: Boolean,
    @field:Json(name = "dash") val dash: String?
)
