/*
 * Supplies Koin with a FitBitApi client created by NetworkBuilder against a fixed base URL.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.FitBitApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FitBitApiFactory : Function2<Scope, DefinitionParameters, FitBitApi> {
    /**
     * The client receives the SharedPreferences and Interceptor registered in the resolving scope,
     * the same pair every NetworkBuilder factory in this package passes.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FitBitApi =
        NetworkBuilder.create(
            "https://api.fitbit.com/",
            FitBitApi::class.java,
            scope.get<SharedPreferences>(),
            scope.get<Interceptor>()
        )
}
