/*
 * One shared observer instance for cardio day data; because its body is empty, attaching it
 * changes nothing but the observation itself.
 */
package com.seltafen.fitness.ui.workout

import androidx.lifecycle.Observer
import com.seltafen.repository.components.WorkoutDayWiseWrap

/**
 * Observer that ignores every emission; it exists only to keep the source observed.
 */
internal object LiveCardioDayNoOpObserver : Observer<WorkoutDayWiseWrap?> {
    override fun onChanged(value: WorkoutDayWiseWrap?) {}
}
