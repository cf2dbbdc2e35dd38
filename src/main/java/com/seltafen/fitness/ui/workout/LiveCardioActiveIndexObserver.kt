/*
 * Follows the active index emitted for the cardio screen: the total progress bar updates at once,
 * and a task posted 100 ms later on the supplied handler moves the workout pager. firstIndexCall
 * is an AtomicReference owned by the caller, so whether the next move jumps or scrolls carries
 * over between emissions.
 */
package com.seltafen.fitness.ui.workout

import android.os.Handler
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.setAnimatedProgress
import com.seltafen.fitness.support.utils.setCurrentItem
import java.util.concurrent.atomic.AtomicReference

internal class LiveCardioActiveIndexObserver(
    val handler: Handler,
    val firstIndexCall: AtomicReference<Boolean?>,
    val fragment: LiveCardioFragment
) : Observer<Int?> {
    override fun onChanged(value: Int?) {
        // Guards against null, an empty adapter (division by zero) and indexes past the item
        // count.
        if (value != null && value <= fragment.adapter.itemCount && fragment.adapter.itemCount != 0) {
            // Integer percent of items reached, e.g. index 3 of 12 gives 25.
            val progress = value * 100 / fragment.adapter.itemCount
            fragment.requireView().findViewById<ProgressBar>(R.id.totalProgress)
                .setAnimatedProgress(progress)

            // first jump is immediate, later ones are animated
            handler.postDelayed({
                // Only the first index jumps without animation; later indexes scroll over 400 ms.
                if (firstIndexCall.get() == true) {
                    // The view is looked up again when the task runs, so it reads whatever view
                    // the fragment has after the delay.
                    fragment.requireView().findViewById<ViewPager2>(R.id.workoutPager)
                        .setCurrentItem(value, false)
                    // Once cleared, the flag stays false here, so every later index animates; a
                    // null flag also animates.
                    firstIndexCall.set(false)
                } else {
                    fragment.requireView().findViewById<ViewPager2>(R.id.workoutPager)
                        .setCurrentItem(value, 400L)
                }
            }, 100)
        }
    }
}
