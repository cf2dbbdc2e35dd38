/*
 * Gives Koin a Function0 that builds the mark-complete view model scoped to the host activity
 * rather than to the calling fragment.
 */
package com.seltafen.fitness.ui.workout.workoutmarkcomplete

import androidx.fragment.app.Fragment

import com.seltafen.fitness.ui.workout.MarkCompleteViewModel

import kotlin.jvm.functions.Function0

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Returns the MarkCompleteViewModel shared through the host activity, so fragments under that
 * activity get the same instance.
 */
class MarkCompleteViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<MarkCompleteViewModel> {

    /**
     * Each call goes back to getSharedViewModel with the stored qualifier and parameters. The
     * activity's view model store returns the same instance for as long as that activity lives.
     */
    override fun invoke(): MarkCompleteViewModel {
        return fragment.getSharedViewModel(MarkCompleteViewModel::class, qualifier, parameters)
    }
}
