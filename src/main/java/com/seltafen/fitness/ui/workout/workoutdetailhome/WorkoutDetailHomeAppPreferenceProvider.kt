/*
 * Supplies AppPreference as a plain function, keeping the component callbacks, qualifier and
 * parameters given at construction for use at call time.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome

import android.content.ComponentCallbacks

import com.seltafen.repository.prefs.AppPreference

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [AppPreference] from the Koin root scope when invoked.
 */
class WorkoutDetailHomeAppPreferenceProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: ParametersDefinition?
) : () -> com.seltafen.repository.prefs.AppPreference {
    /**
     * The root scope is looked up on every call and nothing is cached, so what each call returns
     * depends on how AppPreference is defined in that scope.
     */
    override operator fun invoke() = callbacks.getKoin()._scopeRegistry.rootScope
            .get<com.seltafen.repository.prefs.AppPreference>(qualifier = qualifier, parameters = parameters)
}
