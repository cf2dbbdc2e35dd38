/*
 * Performs the one-time setup of the single-video screen when workout day data arrives, copying
 * the workout's durations onto the fragment and starting its streams.
 */
package com.seltafen.fitness.ui.workout

import androidx.lifecycle.Observer
import com.seltafen.repository.components.WorkoutDayWiseWrap
import java.util.concurrent.atomic.AtomicReference

/**
 * Observer that sets up durations and streams once, on the first emission after the flag is true.
 */
internal class SingleVideoDayWiseObserver(
    private val firstCall: AtomicReference<Boolean?>,
    private val fragment: SingleVideoFragment
) : Observer<WorkoutDayWiseWrap?> {

    override fun onChanged(wrap: WorkoutDayWiseWrap?) {
        // Compared with true so a null flag counts as already handled.
        if (firstCall.get() == true) {
            fragment.liveViewModel.apply {
                setInitialState()
                resetState()
                firstCall.set(false)
                // With no workout loaded the flag is still cleared, so this observer never sets
                // the durations or streams.
                workout?.let {
                    fragment.introDuration = it.introDuration ?: 0
                    fragment.outroDuration = it.outroDuration ?: 0
                    fragment.warmUpDuration = it.warmupDuration ?: 0
                    // A totalDuration of 0 falls back to duration, but a null one becomes 0; e.g.
                    // 0 with duration 1800 gives 1800.
                    fragment.totalDuration =
                        if (it.totalDuration != 0) it.totalDuration ?: 0 else it.duration ?: 0
                    initStreams(it)
                }
            }
        }
    }
}
