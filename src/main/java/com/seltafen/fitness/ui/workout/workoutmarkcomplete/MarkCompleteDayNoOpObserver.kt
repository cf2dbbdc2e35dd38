/*
 * A single shared observer that takes nullable day-wise updates and discards them, for callers
 * that need an Observer with no effect.
 */
package com.seltafen.fitness.ui.workout.workoutmarkcomplete

import androidx.lifecycle.Observer

import com.seltafen.repository.components.WorkoutDayWiseWrap

internal object MarkCompleteDayNoOpObserver : Observer<WorkoutDayWiseWrap?> {
    /**
     * Values may be null and are deliberately not used.
     */
    override fun onChanged(t: WorkoutDayWiseWrap?) {
        // Updates are ignored
    }
}
