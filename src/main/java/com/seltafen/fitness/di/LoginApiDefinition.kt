/*
 * Creates the LoginApi client through NetworkBuilder with the main base URL, the stored
 * SharedPreferences and the shared Interceptor.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.LoginApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for LoginApi, built against the main backend, whose requests carry the stored token.
 */
internal object LoginApiDefinition : Function2<Scope, DefinitionParameters, LoginApi> {
    /**
     * Both scoped lookups run on every invocation, but because the network module registers this
     * with single, that happens once.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LoginApi =
        NetworkBuilder.create(NetworkBuilder.FITBUD_BASE_URL, LoginApi::class.java, scope.get<SharedPreferences>(), scope.get<Interceptor>())
}
