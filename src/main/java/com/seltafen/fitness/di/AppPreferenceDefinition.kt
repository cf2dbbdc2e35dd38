/*
 * Builds AppPreference for Koin, so other definitions can ask for the wrapper instead of
 * SharedPreferences.
 */
package com.seltafen.fitness.di

import android.content.SharedPreferences
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Wraps the SharedPreferences resolved from the scope; resolution fails if none is registered.
 */
internal object AppPreferenceDefinition : Function2<Scope, DefinitionParameters, AppPreference> {
    /**
     * Each invocation creates a new AppPreference; whether it is reused depends on how Koin
     * registers it.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): AppPreference =
        AppPreference(scope.get<SharedPreferences>())
}
