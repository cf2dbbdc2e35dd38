/*
 * Zero-argument function that defers fetching AppPreference from Koin until it is called.
 */
package com.seltafen.fitness.ui.workout

import android.content.ComponentCallbacks

import com.seltafen.repository.prefs.AppPreference

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Lazy Koin lookup of AppPreference. Each invoke asks the container again, passing the qualifier
 * and parameters captured at construction.
 */
class LiveWorkoutAppPreferenceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> AppPreference {
    /**
     * The type comes from get<AppPreference>; when no definition matches, Koin throws rather than
     * returning null.
     */
    override operator fun invoke() = callbacks.getKoin().get<AppPreference>(qualifier, parameters)
}
