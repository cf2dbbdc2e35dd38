/*
 * Supplies Koin with an FDCApi built by NetworkBuilder from a fixed base URL and the interface
 * class.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.fitness.support.retrofit.NetworkBuilder
import com.seltafen.repository.api.FDCApi
import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FDCApiFactory : Function2<Scope, DefinitionParameters, FDCApi> {
    /**
     * SharedPreferences and Interceptor come from the resolving scope, so both need Koin
     * definitions or get throws before NetworkBuilder runs.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FDCApi =
        NetworkBuilder.create("https://api.nal.usda.gov/", FDCApi::class.java, scope.get<SharedPreferences>(), scope.get<Interceptor>())
}
