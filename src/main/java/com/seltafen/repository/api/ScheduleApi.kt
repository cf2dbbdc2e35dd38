/*
 * Declares three POST calls that Retrofit turns into deferred responses; each sends the user token
 * in the fb-token header and the request object as its body.
 */
package com.seltafen.repository.api

import com.seltafen.repository.model.explorehome.ExploreCatalogByIdRequest
import com.seltafen.repository.model.explorehome.ExploreCatalogByIdResponse
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramRequest
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Retrofit service that adds explore programs and meal plans to the user's schedule and fetches
 * catalog entries by id.
 */
interface ScheduleApi {

    /**
     * The Deferred completes with the raw Response, so callers check its status themselves instead
     * of getting an exception for HTTP errors.
     */
    @POST("rpc/fetchCatalogByIds")
    fun getCatalogByIds(
        @Header("fb-token") token: String,
        @Body body: ExploreCatalogByIdRequest
    ): Deferred<Response<ExploreCatalogByIdResponse>>

    /**
     * Scheduling a program and a meal plan share one request and response type; only the endpoint
     * differs.
     */
    @POST("rpc/scheduleProgram")
    fun scheduleProgram(
        @Header("fb-token") token: String,
        @Body body: ExploreScheduleProgramRequest
    ): Deferred<Response<ExploreScheduleProgramResponse>>

    @POST("rpc/scheduleMealPlan")
    fun scheduleMealPlan(
        @Header("fb-token") token: String,
        @Body body: ExploreScheduleProgramRequest
    ): Deferred<Response<ExploreScheduleProgramResponse>>
}
