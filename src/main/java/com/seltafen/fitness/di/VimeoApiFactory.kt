/*
 * Supplies Koin with a VimeoApi client built by NetworkBuilder against a base URL that no other
 * factory in this package uses.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.VimeoApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VimeoApiFactory : Function2<Scope, DefinitionParameters, VimeoApi> {
    /**
     * Like its siblings it needs SharedPreferences and an Interceptor in the scope; a missing
     * definition makes the get call throw before any client exists.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): VimeoApi =
        NetworkBuilder.create(
            "https://player.vimeo.com/",
            VimeoApi::class.java,
            scope.get<SharedPreferences>(),
            scope.get<Interceptor>()
        )
}
