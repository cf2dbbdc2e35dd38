/*
 * Single shared instance, so the same no-op observer can be attached repeatedly without creating
 * new objects.
 */
package com.seltafen.fitness.ui.workout

import androidx.lifecycle.Observer
import com.seltafen.repository.components.WorkoutDayWiseWrap

/**
 * Observer used only to keep the source active; values are ignored.
 */
internal object SingleVideoDayNoOpObserver : Observer<WorkoutDayWiseWrap?> {
    override fun onChanged(wrap: WorkoutDayWiseWrap?) {
        // Do nothing
    }
}
