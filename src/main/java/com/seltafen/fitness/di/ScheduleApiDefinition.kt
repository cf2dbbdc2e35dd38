/*
 * Produces the ScheduleApi client for Koin through NetworkBuilder, passing the base URL constant,
 * the interface class, and the SharedPreferences and OkHttp Interceptor looked up from the scope;
 * if either lookup fails, Koin throws.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.ScheduleApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for ScheduleApi, built against the main backend, whose requests carry the stored token.
 */
internal object ScheduleApiDefinition : Function2<Scope, DefinitionParameters, ScheduleApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ScheduleApi =
        NetworkBuilder.create(NetworkBuilder.FITBUD_BASE_URL, ScheduleApi::class.java, scope.get<SharedPreferences>(), scope.get<Interceptor>())
}
