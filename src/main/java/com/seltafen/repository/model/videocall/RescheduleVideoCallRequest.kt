/*
 * Moshi maps each field to a same-named JSON key, naming book_id, oldSlot and newSlot.
 */
package com.seltafen.repository.model.videocall

import com.squareup.moshi.Json

data class RescheduleVideoCallRequest(
    @Json(name="cid") val cid: String,
    @Json(name="book_id") val book_id: String,
    @Json(name="oldSlot") val oldSlot: String,
    @Json(name="newSlot") val newSlot: String
)
