/*
 * Deferred accessor that fetches LiveWorkoutViewModel from Koin only when invoked, with the
 * qualifier and parameters captured at construction.
 */
package com.seltafen.fitness.ui.workout

import androidx.fragment.app.Fragment

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves LiveWorkoutViewModel through getSharedViewModel, so the fragment gets the instance
 * shared with its host rather than its own.
 */
class LiveWorkoutSharedViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> LiveWorkoutViewModel {
    /**
     * Invoking it needs the fragment attached to an activity, because the shared instance is kept
     * by that activity.
     */
    override operator fun invoke() = fragment.getSharedViewModel<LiveWorkoutViewModel>(qualifier, parameters)
}
