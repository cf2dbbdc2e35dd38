/*
 * Declares one Retrofit POST that sends an InterstitialRequest with the fb-token header and
 * returns the InterstitialResponse as a Deferred.
 */
package com.seltafen.repository.api

import com.seltafen.repository.model.home.InterstitialRequest
import com.seltafen.repository.model.home.InterstitialResponse

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface HomeApi {

    @POST("rpc/fgcheck")
    fun getInterstitials(
        @Header("fb-token") token: String,
        @Body body: InterstitialRequest
    ): Deferred<Response<InterstitialResponse>>
}
