/*
 * Runs an Android Chronometer through start, pause and stop, keeping elapsed time across pauses by
 * moving its base. Pausing stores the elapsed milliseconds, rounded up to a whole second, and
 * starting subtracts that and initialOffset from now. The first pause clears initialOffset, so it
 * is counted only once.
 */
package com.seltafen.fitness.ui.helper

import android.os.SystemClock
import android.widget.Chronometer
import com.seltafen.fitness.ui.BaseLifecycleObserver
import com.seltafen.fitness.ui.enums.RunningState
import kotlin.math.ceil

class ChronometerHelper(
    private val chronometer: Chronometer
) : BaseLifecycleObserver {

    private var runningState: RunningState = RunningState.NOT_STARTED
    private var pauseOffset: Long = 0
    /**
     * Milliseconds, subtracted from the base on the next start.
     */
    var initialOffset = 0

    fun startChronometer() {
        if (runningState != RunningState.RESUMED) {
            chronometer.base = SystemClock.elapsedRealtime() - pauseOffset - initialOffset
            chronometer.start()
            runningState = RunningState.RESUMED
        }
    }

    fun pauseChronometer() {
        if (runningState == RunningState.RESUMED) {
            chronometer.stop()
            pauseOffset = SystemClock.elapsedRealtime() - chronometer.base
            // Rounds up, so 12300 ms becomes 13000.
            pauseOffset =
                (ceil(pauseOffset / 1000.0) * 1000.0).toLong()
            initialOffset = 0
            runningState = RunningState.PAUSED
        }
    }

    fun getCompletedTimeInSec() = (SystemClock.elapsedRealtime() - chronometer.base) / 1000

    fun stopTimer() {
        chronometer.stop()
        pauseOffset = 0
        runningState = RunningState.NOT_STARTED
    }
}
