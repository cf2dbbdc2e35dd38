/*
 * Supplies Koin with a HomeExploreApi client built by NetworkBuilder from its own base URL, which
 * differs from the one shared by the video-call and Fitbudd Vimeo factories.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.HomeExploreApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HomeExploreApiFactory : Function2<Scope, DefinitionParameters, HomeExploreApi> {
    /**
     * NetworkBuilder.create runs on each invocation, so whether the result is reused depends on
     * how this function is registered with Koin.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HomeExploreApi =
        NetworkBuilder.create(
            "https://bfe.backend.example/",
            HomeExploreApi::class.java,
            scope.get<SharedPreferences>(),
            scope.get<Interceptor>()
        )
}
