/*
 * Implements PaymentRepository by handing the token and request body straight to PaymentApi. The
 * returned Deferred is the API's own, so the caller awaits it and checks the Response.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.api.PaymentApi
import com.seltafen.repository.model.payment.PaymentPrePayCheckRequest
import com.seltafen.repository.model.payment.PaymentPrePayCheckResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response

class PaymentRepositoryImpl(private val paymentApi: PaymentApi) : PaymentRepository {

    override fun getPaymentPreCheckAsync(
        token: String,
        body: PaymentPrePayCheckRequest
    ): Deferred<Response<PaymentPrePayCheckResponse>> =
        paymentApi.getPaymentPreCheckAsync(token, body)
}
