/*
 * Has the same three operations and signatures as ScheduleApi, without the Retrofit annotations;
 * the caller passes the token in.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.model.explorehome.ExploreCatalogByIdRequest
import com.seltafen.repository.model.explorehome.ExploreCatalogByIdResponse
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramRequest
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response

interface ScheduleRepository {

    fun getCatalogByIds(
        token: String,
        request: ExploreCatalogByIdRequest
    ): Deferred<Response<ExploreCatalogByIdResponse>>

    fun scheduleProgram(
        token: String,
        request: ExploreScheduleProgramRequest
    ): Deferred<Response<ExploreScheduleProgramResponse>>

    /**
     * Uses the same request type as scheduleProgram, so the caller decides which id fields to
     * fill.
     */
    fun scheduleMealPlan(
        token: String,
        request: ExploreScheduleProgramRequest
    ): Deferred<Response<ExploreScheduleProgramResponse>>
}
