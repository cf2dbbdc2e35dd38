/*
 * Declares one Retrofit POST that runs a pre-payment check with the fb-token header and returns
 * the result as a Deferred.
 */
package com.seltafen.repository.api

import com.seltafen.repository.model.payment.PaymentPrePayCheckRequest
import com.seltafen.repository.model.payment.PaymentPrePayCheckResponse

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface PaymentApi {

    /**
     * The leading slash resolves from the host root, and the response is wrapped so HTTP errors
     * arrive as an unsuccessful Response.
     */
    @POST("/api/prePayCheck")
    fun getPaymentPreCheckAsync(
        @Header("fb-token") token: String,
        @Body body: PaymentPrePayCheckRequest
    ): Deferred<Response<PaymentPrePayCheckResponse>>
}
