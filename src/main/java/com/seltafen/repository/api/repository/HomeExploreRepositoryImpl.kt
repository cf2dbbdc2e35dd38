/*
 * Implements HomeExploreRepository as one-line expression bodies. Each forwards every argument to
 * HomeExploreApi unchanged and in the declared order. No value is checked, defaulted or
 * transformed here, so a null plan_id or custom reaches the API as null.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.api.HomeExploreApi
import com.seltafen.repository.model.explorehome.ExploreCollectionDetailsResponse
import com.seltafen.repository.model.explorehome.ExploreHomeResponse
import com.seltafen.repository.model.explorehome.ExploreMealPlanResponse
import com.seltafen.repository.model.explorehome.ExploreMealScheduleResponse
import com.seltafen.repository.model.explorehome.ExploreProgramListResponse
import com.seltafen.repository.model.explorehome.ExploreScheduleResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response

class HomeExploreRepositoryImpl(private val exploreApi: HomeExploreApi) : HomeExploreRepository {

    /**
     * Most arguments share the type String, so the compiler cannot catch a reordering. For
     * example, passing cid where type is expected would still build and send the wrong values.
     */
    override fun getExplorePageData(
        token: String,
        cid: String,
        type: String,
        user_state: String,
        plan_id: String?,
        custom: Int?,
    ): Deferred<Response<ExploreHomeResponse>> = exploreApi.getExplorePageData(token, cid, type, user_state, plan_id, custom,)


    /**
     * id sits between cid and user_state here and in the other detail calls, and the forwarded
     * call must keep that position.
     */
    override fun getScheduleDetails(
        token: String,
        cid: String,
        id: String,
        user_state: String,
        plan_id: String?,
        custom: Int?,
    ): Deferred<Response<ExploreScheduleResponse>> = exploreApi.getScheduleDetails(token, cid, id, user_state, plan_id, custom,)

    override fun getScheduleProgramList(
        token: String,
        cid: String,
        user_state: String,
        plan_id: String?,
        custom: Int?,
    ): Deferred<Response<ExploreProgramListResponse>> = exploreApi.getScheduleProgramList(token, cid, user_state, plan_id, custom,)

    override fun getMealPlanDetails(
        token: String,
        cid: String,
        id: String,
        user_state: String,
        plan_id: String?,
        custom: Int?,
    ): Deferred<Response<ExploreMealPlanResponse>> = exploreApi.getMealPlanDetails(token, cid, id, user_state, plan_id, custom,)

    override fun getMealScheduleDetails(
        token: String,
        cid: String,
        id: String,
        user_state: String,
        plan_id: String?,
        custom: Int?,
    ): Deferred<Response<ExploreMealScheduleResponse>> = exploreApi.getMealScheduleDetails(token, cid, id, user_state, plan_id, custom,)

    /**
     * key precedes id in both this signature and the forwarded call; keep the two in step if
     * either changes.
     */
    override fun getExploreCollectionDetails(
        token: String,
        cid: String,
        key: String,
        id: String,
        user_state: String,
        plan_id: String?,
        custom: Int?,
    ): Deferred<Response<ExploreCollectionDetailsResponse>> = exploreApi.getExploreCollectionDetails(token, cid, key, id, user_state, plan_id, custom,)


}
