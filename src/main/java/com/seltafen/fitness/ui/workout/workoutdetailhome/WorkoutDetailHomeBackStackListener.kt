/*
 * Listens to a fragment manager's back stack and, each time it drains to empty, resets the host
 * window for this screen. It calls hideKeyboard only when the host is a WorkoutDetailActivity,
 * puts cutout mode back to default on API 28 and above, then calls initStatusAndNavigationBar on
 * the fragment.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome

import android.os.Build
import android.view.WindowManager

import androidx.fragment.app.FragmentManager

import com.seltafen.fitness.support.extension.hideKeyboard
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity

/**
 * Restores the keyboard, display cutout mode and system bars once the back stack is empty.
 */
internal class WorkoutDetailHomeBackStackListener(private val manager: FragmentManager, private val fragment: WorkoutDetailHomeFragment) : FragmentManager.OnBackStackChangedListener {
    /**
     * Pushes and pops both trigger this callback, but any nonzero count returns without touching
     * the window.
     */
    override fun onBackStackChanged() {
        // Runs only when the last back-stack entry is popped, which means this screen is showing
        // again.
        if (manager.backStackEntryCount == 0) {
            (fragment.activity as? WorkoutDetailActivity)?.hideKeyboard()
            // Display cutout mode exists only on API 28 and above, so older devices skip this
            // step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The ?. chain skips the assignment if the fragment has no activity or the
                // activity has no window.
                fragment.activity?.window?.attributes?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            }
            // Bars are restored after the cutout mode is reset so they are laid out against the
            // default cutout handling.
            fragment.initStatusAndNavigationBar()
        }
    }
}
