/*
 * Turns an error signal into the comparison screen's error state. The fragment's isErrorOccurred
 * flag is set at once, while the layout switch is delayed on the main thread. Each emission
 * launches its own coroutine in a new main-dispatcher scope that is not bound to the fragment's
 * lifecycle, so the visibility check after the delay is what keeps a hidden fragment untouched.
 */
package com.seltafen.fitness.ui.checkin.view

import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ComparisonErrorObserver(private val fragment: ComparisonFragment) : Observer<Boolean> {
    /**
     * Any emission marks the fragment as errored, even a false value, but only true hides the date
     * layout and progress bar and shows the error layout.
     */
    override fun onChanged(t: Boolean?) {
        fragment.isErrorOccurred = true
        val coroutineScope = CoroutineScope(Dispatchers.Main)
        //show the error state after a short delay, only if it still applies
        coroutineScope.launch {
            // After one second the fragment must still be visible and still flagged as errored, so
            // an error cleared or a view torn down in the meantime shows nothing.
            delay(1000)
            if (fragment.isVisible && fragment.isErrorOccurred) {
                // A null emission throws here, inside the coroutine, not in onChanged.
                if (t!!) {
                    // The ?. on each lookup skips a view missing from the layout instead of
                    // throwing.
                    fragment.requireView().findViewById<ConstraintLayout?>(R.id.layout_date)?.visibility =
                        View.GONE
                    fragment.requireView().findViewById<View?>(R.id.layout_error)?.visibility =
                        View.VISIBLE
                    fragment.requireView().findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                        View.GONE
                }
            }
        }
    }

}
