/*
 * Creates the HubSpotApi client through NetworkBuilder with the same base URL, SharedPreferences
 * and Interceptor as the other main-backend clients.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.HubSpotApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for HubSpotApi, built against the main backend, whose requests carry the stored token.
 */
internal object HubSpotApiDefinition : Function2<Scope, DefinitionParameters, HubSpotApi> {
    /**
     * SharedPreferences is resolved before Interceptor, and a missing binding for either throws
     * before the client is built.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HubSpotApi =
        NetworkBuilder.create(NetworkBuilder.FITBUD_BASE_URL, HubSpotApi::class.java, scope.get<SharedPreferences>(), scope.get<Interceptor>())
}
