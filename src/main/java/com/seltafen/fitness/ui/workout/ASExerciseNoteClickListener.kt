/*
 * Opens the set detail sheet for an exercise cell, passing the group's notes, the current set, the
 * exercise's video path and a set-type label taken from the group.
 */
package com.seltafen.fitness.ui.workout

import android.view.View
import com.seltafen.fitness.ui.workout.exercisedetail.SetDetailSheetFragment
import com.seltafen.repository.data.WorkoutSetType
import java.util.Locale

internal class ASExerciseNoteClickListener(
    private val exerciseCell: ExerciseCell,
    private val fragment: ASExerciseFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the comparison is lowercased, so a label passes through with its original case; for
        // example, "Superset" is shown as "Superset".
        val groupType = exerciseCell.group.type
        // The default set type is shown without a label
        val type = if (groupType != null &&
            groupType.lowercase(Locale.getDefault()) != WorkoutSetType.DEFAULT.value
        ) groupType else ""
        // Opens the set detail sheet only when the exercise and its remote path are both present;
        // otherwise the click does nothing. A null group type, or one matching the default type in
        // any case, is passed as an empty label.
        exerciseCell.exerciseWrap?.let { exercise ->
            exercise.remotePath?.let { videoUrl ->
                SetDetailSheetFragment.instance(
                    exerciseCell.group.notes,
                    exerciseCell.currentSet,
                    videoUrl,
                    type
                )
                    .show(fragment.parentFragmentManager, "javaClass")
            }
        }
    }
}
