/*
 * Moshi request body for a pre-payment check; property names match the JSON keys exactly.
 */
package com.seltafen.repository.model.payment

import com.squareup.moshi.Json

data class PaymentPrePayCheckRequest(
    @Json(name = "cid") val cid: String,
    @Json(name = "email") val email: String,
    @Json(name = "pack_id") val pack_id: String,
    @Json(name = "pricing_id") val pricing_id: String
)
