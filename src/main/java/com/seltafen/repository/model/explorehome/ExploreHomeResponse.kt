/*
 * Home feed reply; the list is read from the JSON key page_data but exposed as the property data.
 */
package com.seltafen.repository.model.explorehome

import androidx.annotation.Keep
import com.seltafen.repository.data.ExploreDataItem
import com.squareup.moshi.Json

@Keep
data class ExploreHomeResponse(
    @field:Json(name = "success") val success: Boolean,
    @field:Json(name = "page_data")
    val data: List<ExploreDataItem>
)
