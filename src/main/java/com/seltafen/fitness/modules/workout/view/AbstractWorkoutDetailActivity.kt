/*
 * Copies the day id, workout id and source from the launching intent into the Koin-provided
 * WorkoutDetailViewModel. This happens right after the base activity is created, so fragments
 * sharing that view model can read them.
 */
package com.seltafen.fitness.modules.workout.view

import android.os.Bundle
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractWorkoutDetailActivity : BaseScopeActivity<WorkoutDetailViewModel>() {

    override val viewModel: WorkoutDetailViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to an empty id, and a missing source falls back to "schedule".
        viewModel.dayId = intent.getStringExtra("dayId") ?: ""
        viewModel.workoutId = intent.getStringExtra("workoutId") ?: ""
        viewModel.source = intent.getStringExtra("workoutSource") ?: "schedule"
    }
}
