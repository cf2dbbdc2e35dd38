/*
 * Deferred accessor for WorkoutDetailViewModel: each call asks Koin for the instance shared
 * through the fragment's activity, using the stored qualifier and parameter function.
 */
package com.seltafen.fitness.ui.workout

import androidx.fragment.app.Fragment
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Fetches the WorkoutDetailViewModel shared with the host activity, so this fragment sees the same
 * instance as its siblings.
 */
class LiveCardioWorkoutDetailViewModelProvider(
    val fragment: Fragment,
    val qualifier: Qualifier?,
    val function: Function0<DefinitionParameters>?
) : Function0<WorkoutDetailViewModel> {

    /**
     * No result is cached here; every call repeats the lookup, and the activity-level store
     * returns the same instance while that activity lives.
     */
    override fun invoke(): WorkoutDetailViewModel {
        // Requires the fragment to be attached, since the shared model comes from its activity.
        return fragment.getSharedViewModel(WorkoutDetailViewModel::class, qualifier, function)
    }
}
