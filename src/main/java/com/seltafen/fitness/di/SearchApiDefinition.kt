/*
 * Produces the SearchApi client for Koin: NetworkBuilder receives the base URL constant and the
 * interface class, plus SharedPreferences and an OkHttp Interceptor resolved from the scope, and
 * Koin throws if either is unbound.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.SearchApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for SearchApi, built against the main backend, whose requests carry the stored token.
 */
internal object SearchApiDefinition : Function2<Scope, DefinitionParameters, SearchApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchApi =
        NetworkBuilder.create(NetworkBuilder.FITBUD_BASE_URL, SearchApi::class.java, scope.get<SharedPreferences>(), scope.get<Interceptor>())
}
