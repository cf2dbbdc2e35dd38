/*
 * Recomputes workout stats against each new workout target by swapping the inner observer of
 * viewModel.workoutLiveData on mWorkoutCell. The new observer captures the target and calls
 * computeWorkoutData for every successful, non-null aggregate.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.WorkoutTargetWrap

/**
 * Observes target updates for workouts; each successful, non-null target rebinds the workout
 * aggregate source to mWorkoutCell. Loading, failed or empty target results leave the previous
 * binding in place.
 */
internal class WorkoutTargetObserver(private val viewModel: StatsViewModel) : Observer<Resource<WorkoutTargetWrap>> {

        override fun onChanged(t: Resource<WorkoutTargetWrap>) {
            if (t.isSuccessful) {
                val targetWrap = t.data()
                if (targetWrap != null) {
                    // Re-attach the aggregate source so it is computed against the latest target
                    viewModel.mWorkoutCell.removeSource(viewModel.workoutLiveData)
                    viewModel.mWorkoutCell.addSource(viewModel.workoutLiveData, Observer { aggregateWrap ->
                        if (aggregateWrap.isSuccessful) {
                            val wrap = aggregateWrap.data()
                            if (wrap != null) {
                                // Example: targets T1 and then T2 arrive; after the second swap,
                                // aggregates reach computeWorkoutData only with T2, because the
                                // observer holding T1 is no longer attached.
                                viewModel.computeWorkoutData(wrap, targetWrap)
                            }
                        }
                    })
                }
            }
        }
    }
