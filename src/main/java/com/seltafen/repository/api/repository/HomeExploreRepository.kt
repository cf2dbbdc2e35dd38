/*
 * Declares the explore-home reads: the page itself, schedule details, the schedule program list,
 * meal plan and meal schedule details, and collection details. Each method takes the same context
 * arguments: a required token, cid and user_state, plus an optional plan_id and custom. Each
 * returns a Deferred Retrofit Response for the caller to await and inspect.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.model.explorehome.ExploreCollectionDetailsResponse
import com.seltafen.repository.model.explorehome.ExploreHomeResponse
import com.seltafen.repository.model.explorehome.ExploreMealPlanResponse
import com.seltafen.repository.model.explorehome.ExploreMealScheduleResponse
import com.seltafen.repository.model.explorehome.ExploreProgramListResponse
import com.seltafen.repository.model.explorehome.ExploreScheduleResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response

interface HomeExploreRepository {

    fun getExplorePageData(
        token: String,
        cid: String,
        type: String,
        user_state: String,
        plan_id: String?,
        custom: Int?,
    ): Deferred<Response<ExploreHomeResponse>>

    fun getScheduleDetails(
        token: String,
        cid: String,
        id: String,
        user_state: String,
        plan_id: String?,
        custom: Int?,
    ): Deferred<Response<ExploreScheduleResponse>>

    /**
     * This is the only method with neither an id nor a type argument; only the shared context is
     * sent.
     */
    fun getScheduleProgramList(
        token: String,
        cid: String,
        user_state: String,
        plan_id: String?,
        custom: Int?,
    ): Deferred<Response<ExploreProgramListResponse>>

    fun getMealPlanDetails(
        token: String,
        cid: String,
        id: String,
        user_state: String,
        plan_id: String?,
        custom: Int?
    ): Deferred<Response<ExploreMealPlanResponse>>

    fun getMealScheduleDetails(
        token: String,
        cid: String,
        id: String,
        user_state: String,
        plan_id: String?,
        custom: Int?
    ): Deferred<Response<ExploreMealScheduleResponse>>

    /**
     * Takes both a key and an id, in that order. Both are plain Strings, so swapping them compiles
     * without warning.
     */
    fun getExploreCollectionDetails(
        token: String,
        cid: String,
        key: String,
        id: String,
        user_state: String,
        plan_id: String?,
        custom: Int?,
    ): Deferred<Response<ExploreCollectionDetailsResponse>>
}
