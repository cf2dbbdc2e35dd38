/*
 * One timer at a time: startTimer cancels any running one before creating the next, and onPause
 * and onDestroy act only once this is observing a lifecycle.
 */
package com.seltafen.fitness.ui.helper

import android.os.CountDownTimer
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.seltafen.fitness.ui.BaseLifecycleObserver

/**
 * Counts down whole seconds in [textView] and calls [onFinishedListener] at zero. Unless
 * [isTimerRunningNeeded], the count is cancelled when the lifecycle it is bound to pauses.
 */
class CountDownTimerHelper(
    private val textView: TextView,
    private val isTimerRunningNeeded: Boolean = true,
    private val onFinishedListener: () -> Unit
) : BaseLifecycleObserver {
    private var timer: CountDownTimer? = null

    fun startTimer(seconds: Int) {
        timer?.cancel()
        textView.text = seconds.toString()
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 4998 ms left shows 5, and 1 ms shows 1.
                textView.text = ((millisUntilFinished + 999) / 1000).toString()
            }

            override fun onFinish() {
                // Cleared before the listener runs, so a startTimer call inside it keeps the new
                // timer.
                timer = null
                onFinishedListener()
            }
        }.start()
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // With isTimerRunningNeeded the count goes on in the background until destroy.
        if (!isTimerRunningNeeded) cancelTimer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() = cancelTimer()
}
