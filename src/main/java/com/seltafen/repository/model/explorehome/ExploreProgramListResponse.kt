/*
 * Pairs one decoded ExploreDataItem under the data key with the response's success flag.
 */
package com.seltafen.repository.model.explorehome

import com.seltafen.repository.data.ExploreDataItem
import com.squareup.moshi.Json

data class ExploreProgramListResponse(
    @Json(name = "success")
    val success: Boolean,

    @Json(name = "data")
    val data: ExploreDataItem
)
