/*
 * A single object, so the same observer can be attached to several sources without new
 * allocations.
 */
package com.seltafen.fitness.ui.workout

import androidx.lifecycle.Observer

import com.seltafen.repository.components.WorkoutDayWiseWrap

/**
 * Observer that ignores every WorkoutDayWiseWrap update, including null.
 */
internal object LiveWorkoutDayNoOpObserver : Observer<WorkoutDayWiseWrap?> {
    override fun onChanged(it: WorkoutDayWiseWrap?) {
    }
}
