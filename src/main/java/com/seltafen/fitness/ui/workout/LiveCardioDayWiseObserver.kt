/*
 * Reacts to each workout day emission on the cardio screen. The first emission puts the live view
 * model into its starting state, and every emission rechecks the workout subtype to hide the
 * controls LISS cardio does not use. The caller owns the AtomicReference flag, so its value
 * decides whether this instance still has the first setup to do.
 */
package com.seltafen.fitness.ui.workout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.utils.CardioType
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.repository.components.WorkoutDayWiseWrap
import java.util.concurrent.atomic.AtomicReference

/**
 * Observer of workout data; firstCall is shared state that makes the reset run once only.
 */
internal class LiveCardioDayWiseObserver(
    val firstCall: AtomicReference<Boolean?>,
    val fragment: LiveCardioFragment
) : Observer<WorkoutDayWiseWrap?> {
    /**
     * The emitted value itself is never read; only the flag and the view model's current workout
     * are used.
     */
    override fun onChanged(value: WorkoutDayWiseWrap?) {
        // Only an explicit true triggers the reset; null or false skips it.
        if (firstCall.get() == true) {
            // The initial state is set before the reset, and the flag is cleared afterwards so
            // later emissions leave the live state intact.
            fragment.liveViewModel.setInitialState()
            fragment.liveViewModel.resetState()
            // The flag is read and then set in separate steps; LiveData calls observers on the
            // main thread, so two emissions cannot both see true.
            firstCall.set(false)
        }
        // LISS cardio has no next exercise, pause or edit controls
        if (fragment.liveViewModel.workout?.subType == CardioType.LISS.value) {
            // Hides the controls again on every emission, so rebinding never shows them for LISS.
            Visibility(
                false,
                fragment.requireView().findViewById<AppCompatImageView>(R.id.nextExerciseBtn),
                fragment.requireView().findViewById<AppCompatTextView>(R.id.nextExerciseDurationSuffix),
                fragment.requireView().findViewById<AppCompatTextView>(R.id.nextExerciseDuration),
                fragment.requireView().findViewById<AppCompatTextView>(R.id.nextExercise),
                fragment.requireView().findViewById<View>(R.id.nextExerciseViewLine),
                fragment.requireView().findViewById<View>(R.id.nextExerciseView),
                fragment.requireView().findViewById<AppCompatImageView>(R.id.pause),
                fragment.requireView().findViewById<AppCompatImageView>(R.id.ivEdit)
            )
        }
    }
}
