/*
 * Produces the PaymentApi client for Koin by handing NetworkBuilder the base URL constant, the API
 * interface class, the SharedPreferences and an OkHttp Interceptor, with the last two looked up
 * from the scope.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.PaymentApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for PaymentApi, built against the main backend, whose requests carry the stored token.
 */
internal object PaymentApiDefinition : Function2<Scope, DefinitionParameters, PaymentApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PaymentApi =
        NetworkBuilder.create(NetworkBuilder.FITBUD_BASE_URL, PaymentApi::class.java, scope.get<SharedPreferences>(), scope.get<Interceptor>())
}
