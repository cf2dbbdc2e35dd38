/*
 * Creates the HomeApi client through NetworkBuilder, which receives the base URL, the interface
 * class, SharedPreferences and the shared Interceptor.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.HomeApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for HomeApi, built against the main backend, whose requests carry the stored token.
 */
internal object HomeApiDefinition : Function2<Scope, DefinitionParameters, HomeApi> {
    /**
     * SharedPreferences and Interceptor must both be bound, or resolution throws before
     * NetworkBuilder runs.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HomeApi =
        NetworkBuilder.create(NetworkBuilder.FITBUD_BASE_URL, HomeApi::class.java, scope.get<SharedPreferences>(), scope.get<Interceptor>())
}
