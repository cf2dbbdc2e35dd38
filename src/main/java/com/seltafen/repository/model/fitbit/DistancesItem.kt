/*
 * Pairs an activity label with a distance; both may be null when absent.
 */
package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

data class DistancesItem(
    @field:Json(name = "activity")
    val activity: String?,
    @field:Json(name = "distance")
    val distance: Double?,
)
