/*
 * Zero-argument function that fetches AppPreference from Koin when invoked, so the lookup happens
 * at first use, not at construction.
 */
package com.seltafen.fitness.ui.workout

import android.content.ComponentCallbacks
import com.seltafen.repository.prefs.AppPreference
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves AppPreference from the Koin root scope on each invocation, with the optional qualifier
 * and parameters.
 */
class LiveCardioAppPreferenceProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val function: Function0<DefinitionParameters>?
) : Function0<AppPreference> {
    /**
     * Goes straight to the root scope through the scope registry and caches nothing, so each call
     * repeats the lookup.
     */
    override fun invoke(): AppPreference =
        callbacks.getKoin()._scopeRegistry.rootScope.get(AppPreference::class, qualifier, function)
}
