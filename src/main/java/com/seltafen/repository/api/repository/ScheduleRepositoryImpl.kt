/*
 * Passes schedule requests straight through to ScheduleApi. Each method hands its token and
 * request to the API call of the same name and returns that Deferred Retrofit Response unchanged,
 * so awaiting it, checking the status and reading the body are left to the caller.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.api.ScheduleApi
import com.seltafen.repository.model.explorehome.ExploreCatalogByIdRequest
import com.seltafen.repository.model.explorehome.ExploreCatalogByIdResponse
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramRequest
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response

class ScheduleRepositoryImpl(private val scheduleApi: ScheduleApi) : ScheduleRepository {

    override fun getCatalogByIds(
        token: String,
        request: ExploreCatalogByIdRequest
    ): Deferred<Response<ExploreCatalogByIdResponse>> {
        return scheduleApi.getCatalogByIds(token, request)
    }

    override fun scheduleProgram(
        token: String,
        request: ExploreScheduleProgramRequest
    ): Deferred<Response<ExploreScheduleProgramResponse>> {
        return scheduleApi.scheduleProgram(token, request)
    }

    /**
     * Meal plans use the same request and response types as programs, so both endpoints take the
     * same body shape.
     */
    override fun scheduleMealPlan(
        token: String,
        request: ExploreScheduleProgramRequest
    ): Deferred<Response<ExploreScheduleProgramResponse>> {
        return scheduleApi.scheduleMealPlan(token, request)
    }
}
