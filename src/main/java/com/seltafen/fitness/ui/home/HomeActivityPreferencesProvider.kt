/*
 * Fetches SharedPreferences from Koin's root scope on each invoke, reached through _scopeRegistry
 * rather than the component's own scope, so any scoped definition is bypassed. If no matching
 * definition exists, Koin throws at call time, not at construction.
 */
package com.seltafen.fitness.ui.home

import android.content.ComponentCallbacks
import android.content.SharedPreferences
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Looks up SharedPreferences in the root Koin scope on each call. The qualifier and parameters
 * pass through unchanged, and a null qualifier selects the unqualified definition.
 */
class HomeActivityPreferencesProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> SharedPreferences {
    operator override fun invoke() =
        callbacks.getKoin()._scopeRegistry.rootScope.get<SharedPreferences>(
            SharedPreferences::class, qualifier, parameters
        )
}
