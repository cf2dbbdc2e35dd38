/*
 * Provides AccountApi by passing NetworkBuilder the FITBUD_BASE_URL constant, the interface class,
 * and the SharedPreferences and Interceptor from the scope. Resolution fails if either of those
 * two is unregistered.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.AccountApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for AccountApi, built against the main backend, whose requests carry the stored token.
 */
internal object AccountApiDefinition : Function2<Scope, DefinitionParameters, AccountApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AccountApi =
        NetworkBuilder.create(NetworkBuilder.FITBUD_BASE_URL, AccountApi::class.java, scope.get<SharedPreferences>(), scope.get<Interceptor>())
}
