/*
 * Declares one Retrofit POST that sends a HubSpotRequest with the fb-token header. The response
 * body is ignored.
 */
package com.seltafen.repository.api

import com.seltafen.repository.model.hubspot.HubSpotRequest

import kotlin.Unit

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface HubSpotApi {

    /**
     * The fixed JSON Content-Type is sent with every call. The Unit result means only the status
     * is checked.
     */
    @Headers("Content-Type: application/json")
    @POST("rpc/updateHubspotProp")
    fun logEventAsync(
        @Header("fb-token") token: String,
        @Body hubSpotRequest: HubSpotRequest
    ): Deferred<Response<Unit>>
}
