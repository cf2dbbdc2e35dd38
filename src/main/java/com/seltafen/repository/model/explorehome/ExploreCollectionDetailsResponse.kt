/*
 * Reply for one collection, holding a success flag and a single ExploreDataItem read from the JSON
 * key data.
 */
package com.seltafen.repository.model.explorehome

import androidx.annotation.Keep
import com.seltafen.repository.data.ExploreDataItem
import com.squareup.moshi.Json

@Keep
data class ExploreCollectionDetailsResponse(
    @field:Json(name = "success") val success: Boolean,
    @field:Json(name = "data") val data: ExploreDataItem,
)
