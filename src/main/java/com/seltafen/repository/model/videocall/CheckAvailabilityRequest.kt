/*
 * Moshi request body with a cid and a start-to-end date range; book_id is the only field that may
 * be null.
 */
package com.seltafen.repository.model.videocall

import com.squareup.moshi.Json

data class CheckAvailabilityRequest(
    @Json(name = "cid") val cid: String,
    @Json(name = "start_date") val start_date: String,
    @Json(name = "end_date") val end_date: String,
    @Json(name = "book_id") val book_id: String?
)
