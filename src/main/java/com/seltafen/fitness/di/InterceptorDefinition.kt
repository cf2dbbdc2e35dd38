/*
 * Binds the OkHttp Interceptor to a BffHeaderInterceptor, so each client built with
 * scope.get<Interceptor>() receives it.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.network.BffHeaderInterceptor
import com.seltafen.repository.prefs.AppPreference
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Provides the Interceptor as a BffHeaderInterceptor backed by the AppPreference resolved from the
 * scope.
 */
internal object InterceptorDefinition :
    Function2<Scope, DefinitionParameters, Interceptor> {
    /**
     * AppPreference must be bound, or building any API client that asks for an Interceptor fails
     * here.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): Interceptor =
        BffHeaderInterceptor(scope.get<AppPreference>())
}
