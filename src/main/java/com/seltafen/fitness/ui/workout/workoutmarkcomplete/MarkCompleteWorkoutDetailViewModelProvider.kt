/*
 * Gives Koin a Function0 that builds the workout detail view model scoped to the host activity, so
 * state set on one screen is visible to the others.
 */
package com.seltafen.fitness.ui.workout.workoutmarkcomplete

import androidx.fragment.app.Fragment

import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel

import kotlin.jvm.functions.Function0

import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Returns the WorkoutDetailViewModel shared through the host activity, the same instance the
 * workout detail screens use.
 */
class MarkCompleteWorkoutDetailViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<WorkoutDetailViewModel> {

    /**
     * Each call repeats the lookup with the stored qualifier and parameters. The instance survives
     * as long as the host activity's view model store does.
     */
    override fun invoke(): WorkoutDetailViewModel {
        return fragment.getSharedViewModel(WorkoutDetailViewModel::class, qualifier, parameters)
    }
}
