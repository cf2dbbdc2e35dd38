/*
 * Shows a separator row between exercises in the workout detail list. It claims
 * WorkoutDetailExerciseSeparatorCell items, inflates the separator layout, and passes the cell's
 * notes and vertical-line flag to the view holder. The holder sets the notes text and toggles
 * visibility for the text and for the vertical bar independently.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailExerciseSeparatorCell
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.workout_detail_exercise_seperator.view.*

class WorkoutDetailExerciseSeparatorDelegate :
    AbsListItemAdapterDelegate<WorkoutDetailExerciseSeparatorCell, Cell, WorkoutDetailExerciseSeparatorDelegate.WorkoutDetailExerciseSeparatorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): WorkoutDetailExerciseSeparatorViewHolder =
        WorkoutDetailExerciseSeparatorViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.workout_detail_exercise_seperator,
                parent,
                false
            )
        )

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean = item is WorkoutDetailExerciseSeparatorCell

    override fun onBindViewHolder(
        item: WorkoutDetailExerciseSeparatorCell,
        holder: WorkoutDetailExerciseSeparatorViewHolder,
        payloads: MutableList<Any>
    ) {
        // Only these two fields reach the holder, so it never sees the cell type, and payloads are
        // ignored.
        holder.bind(item.notes, item.showVerticalLine)
    }

    class WorkoutDetailExerciseSeparatorViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(notes: String?, showVerticalLine: Boolean) = itemView.run {
            tvExerciseSeparator.text = notes
            // Null or empty notes hide the text view, so a separator without notes shows at most
            // the vertical bar.
            tvExerciseSeparator.toggleVisibility(notes != null && notes.isNotEmpty())
            vVerticalBar.toggleVisibility(showVerticalLine)
        }
    }
}
