/*
 * Supplies Koin with a FitbuddVimeoApi client built by NetworkBuilder from a fixed base URL plus
 * the scope's SharedPreferences and Interceptor.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.FitbuddVimeoApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FitbuddVimeoApiFactory : Function2<Scope, DefinitionParameters, FitbuddVimeoApi> {
    /**
     * The base URL matches VideoCallApiFactory's, so changing the host here alone would point the
     * two interfaces at different backends.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FitbuddVimeoApi =
        NetworkBuilder.create(
            "https://bff.backend.example/",
            FitbuddVimeoApi::class.java,
            scope.get<SharedPreferences>(),
            scope.get<Interceptor>()
        )
}
