/*
 * Wraps a Moshi-parsed reply as a success flag plus one ExploreDataItem carried under the data
 * key.
 */
package com.seltafen.repository.model.explorehome

import com.seltafen.repository.data.ExploreDataItem
import com.squareup.moshi.Json

data class IntroProgramHomeResponse(
        @Json(name = "success") val success: Boolean,
        @Json(name = "data") val data: ExploreDataItem
)
