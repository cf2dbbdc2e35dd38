/*
 * Observes an integer position and, when it matches the position given at construction, asks the
 * fragment's live view model to speak the text built by that exercise cell.
 */
package com.seltafen.fitness.ui.workout

import androidx.lifecycle.Observer

/**
 * Reacts only when the observed position equals this cell's position; a null value is ignored, so
 * no speech is requested.
 */
internal class ASExerciseSpeechObserver(
    private val position: Int,
    private val exerciseCell: ExerciseCell,
    private val fragment: ASExerciseFragment
) : Observer<Int> {
    override fun onChanged(t: Int?) {
        t?.let {
            if (position == it) {
                fragment.liveViewModel.requestSpeech(
                    exerciseCell.buildSpeech()
                )
            }
        }
    }
}
