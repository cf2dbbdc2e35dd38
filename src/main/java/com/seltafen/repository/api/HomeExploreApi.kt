/*
 * Declares Retrofit GET calls for explore data: pages, collections, meal programs, meal plans,
 * programs and the program list. Every call takes the fb-token header, the cid path segment and
 * the user_state query. Null plan_id or custom values are dropped from the query string, so
 * callers can pass null to omit them. Each path starts with a slash, so Retrofit resolves it from
 * the host root.
 */
package com.seltafen.repository.api

import com.seltafen.repository.model.explorehome.ExploreCollectionDetailsResponse
import com.seltafen.repository.model.explorehome.ExploreHomeResponse
import com.seltafen.repository.model.explorehome.ExploreMealPlanResponse
import com.seltafen.repository.model.explorehome.ExploreMealScheduleResponse
import com.seltafen.repository.model.explorehome.ExploreProgramListResponse
import com.seltafen.repository.model.explorehome.ExploreScheduleResponse

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface HomeExploreApi {

    /**
     * The type segment picks which page is returned, and user_state is always sent. For example,
     * custom 1 with plan_id null yields only user_state and custom in the query.
     */
    @GET("/explore/{cid}/page/{type}")
    fun getExplorePageData(
        @Header("fb-token") token: String,
        @Path("cid") cid: String,
        @Path("type") type: String,
        @Query("user_state") user_state: String,
        @Query("plan_id") plan_id: String?,
        @Query("custom") custom: Int?
    ): Deferred<Response<ExploreHomeResponse>>

    /**
     * The key segment sits between cid and the collection route, and the collection id fills the
     * last segment.
     */
    @GET("/explore/{cid}/{key}/collection/{collectionId}")
    fun getExploreCollectionDetails(
        @Header("fb-token") token: String,
        @Path("cid") cid: String,
        @Path("key") key: String,
        @Path("collectionId") id: String,
        @Query("user_state") user_state: String,
        @Query("plan_id") plan_id: String?,
        @Query("custom") custom: Int?
    ): Deferred<Response<ExploreCollectionDetailsResponse>>

    /**
     * This route uses the meal-program segment and returns a meal schedule, unlike
     * getMealPlanDetails, which uses mealplan.
     */
    @GET("/explore/{cid}/meal-program/{id}")
    fun getMealScheduleDetails(
        @Header("fb-token") token: String,
        @Path("cid") cid: String,
        @Path("id") id: String,
        @Query("user_state") user_state: String,
        @Query("plan_id") plan_id: String?,
        @Query("custom") custom: Int?
    ): Deferred<Response<ExploreMealScheduleResponse>>

    /**
     * This route uses the mealplan segment, so it must not be confused with meal-program above.
     */
    @GET("/explore/{cid}/mealplan/{id}")
    fun getMealPlanDetails(
        @Header("fb-token") token: String,
        @Path("cid") cid: String,
        @Path("id") id: String,
        @Query("user_state") user_state: String,
        @Query("plan_id") plan_id: String?,
        @Query("custom") custom: Int?
    ): Deferred<Response<ExploreMealPlanResponse>>

    /**
     * This route targets a single program by id, while getScheduleProgramList lists programs
     * without an id.
     */
    @GET("/explore/{cid}/program/{id}")
    fun getScheduleDetails(
        @Header("fb-token") token: String,
        @Path("cid") cid: String,
        @Path("id") id: String,
        @Query("user_state") user_state: String,
        @Query("plan_id") plan_id: String?,
        @Query("custom") custom: Int?
    ): Deferred<Response<ExploreScheduleResponse>>

    /**
     * This route takes no id segment. Filtering comes only from the query values.
     */
    @GET("/explore/{cid}/programs")
    fun getScheduleProgramList(
        @Header("fb-token") token: String,
        @Path("cid") cid: String,
        @Query("user_state") user_state: String,
        @Query("plan_id") plan_id: String?,
        @Query("custom") custom: Int?
    ): Deferred<Response<ExploreProgramListResponse>>
}
