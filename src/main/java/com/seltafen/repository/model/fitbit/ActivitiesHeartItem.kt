/*
 * Holds one dated heart-rate entry: the "dateTime" string plus its nested value.
 */
package com.seltafen.repository.model.fitbit

import com.squareup.moshi.Json

data class ActivitiesHeartItem(
    @field:Json(name = "dateTime")
    val dateTime: String,
    @field:Json(name = "value")
    val value: Value,
)
