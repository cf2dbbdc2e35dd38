/*
 * Supplies AppPreference as a Function0, so callers can fetch it from the component's Koin
 * container only when they need it.
 */
package com.seltafen.fitness.ui.workout.workoutmarkcomplete

import android.content.ComponentCallbacks

import com.seltafen.repository.prefs.AppPreference

import kotlin.jvm.functions.Function0

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves AppPreference from the Koin container reached through the component, passing the
 * qualifier and parameters on every invoke.
 */
class WorkoutMarkCompleteAppPreferenceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AppPreference> {

    /**
     * Each call repeats the lookup. Whether the same object comes back depends on how
     * AppPreference is declared in Koin, and a missing definition makes Koin throw.
     */
    override fun invoke(): AppPreference {
        return callbacks.getKoin().get(qualifier = qualifier, parameters = parameters)
    }
}
