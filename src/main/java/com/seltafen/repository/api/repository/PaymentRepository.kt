/*
 * Declares one payment pre-check call that sends a PaymentPrePayCheckRequest with a token and
 * returns a Deferred Retrofit Response.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.model.payment.PaymentPrePayCheckRequest
import com.seltafen.repository.model.payment.PaymentPrePayCheckResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response

interface PaymentRepository {

    fun getPaymentPreCheckAsync(
        token: String,
        body: PaymentPrePayCheckRequest
    ): Deferred<Response<PaymentPrePayCheckResponse>>
}
