/*
 * Wraps the "activities-heart" JSON array, mapped to a non-null camelCase list of entries.
 */
package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

data class FitBitUserHeartRateResponse(
    @field:Json(name = "activities-heart")
    val activitiesHeart: List<ActivitiesHeartItem>,
)
