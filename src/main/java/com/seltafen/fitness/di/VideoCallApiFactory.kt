/*
 * Supplies Koin with a VideoCallApi client built by NetworkBuilder, sharing its base URL with
 * FitbuddVimeoApiFactory but creating its own client for a different interface.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.VideoCallApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VideoCallApiFactory : Function2<Scope, DefinitionParameters, VideoCallApi> {
    /**
     * SharedPreferences and Interceptor are fetched from the scope on each call, and
     * NetworkBuilder.create runs every time Koin invokes this definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): VideoCallApi =
        NetworkBuilder.create(
            "https://bff.backend.example/",
            VideoCallApi::class.java,
            scope.get<SharedPreferences>(),
            scope.get<Interceptor>()
        )
}
