/*
 * Turns a Koin lookup of AppPreference into a plain function, so the lookup happens when the
 * function is invoked rather than when the object is built.
 */
package com.seltafen.fitness.ui.chat

import android.content.ComponentCallbacks
import com.seltafen.repository.prefs.AppPreference
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves AppPreference from the Koin container on each call; the qualifier and parameter
 * definition are passed through unchanged.
 */
class ChatAppPreferenceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : () -> AppPreference {
    override fun invoke(): AppPreference {
        // Koin's get throws when no definition matches the qualifier.
        return callbacks.getKoin().get<AppPreference>(qualifier, function)
    }
}
