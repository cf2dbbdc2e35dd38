/*
 * Shows the exercise detail sheet with an exercise cell's video path when clicked, always pausing
 * playback through the live view model first.
 */
package com.seltafen.fitness.ui.workout

import android.view.View
import com.seltafen.fitness.ui.workout.exercisedetail.ExerciseDetailSheetFragment

internal class ASExerciseInfoClickListener(
    private val exerciseCell: ExerciseCell,
    private val fragment: ASExerciseFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Playback pause is requested before the null checks, so it happens even when no detail
        // sheet opens because the exercise or its remote path is missing.
        fragment.liveViewModel.requestPause(true)
        // The sheet is added to the parent fragment manager under the literal tag "javaClass",
        // which is the tag a findFragmentByTag lookup must use.
        exerciseCell.exerciseWrap?.let { exercise ->
            exercise.remotePath?.let { videoUrl ->
                ExerciseDetailSheetFragment.instance(
                    videoUrl,
                ).show(fragment.parentFragmentManager, "javaClass")
            }
        }
    }
}
