/*
 * Renders the rest footer of a workout detail card. The delegate matches
 * WorkoutDetailCardFooterCell items, inflates the footer layout and passes each cell to its
 * holder. The holder writes the rest value and the extended text, and sets the bar and the
 * separator from the cell's flags.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardFooterCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class WorkoutDetailCardFooterDelegate :
    AbsListItemAdapterDelegate<WorkoutDetailCardFooterCell, Cell, WorkoutDetailCardFooterDelegate.WorkoutDetailCardFooterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): WorkoutDetailCardFooterViewHolder {
        return WorkoutDetailCardFooterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.workout_detail_card_footer, parent, false)
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is WorkoutDetailCardFooterCell
    }

    override fun onBindViewHolder(
        item: WorkoutDetailCardFooterCell,
        holder: WorkoutDetailCardFooterViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class WorkoutDetailCardFooterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(workoutDetailCardFooterCell: WorkoutDetailCardFooterCell) {
            // The string template turns rest into text, whatever its type.
            itemView.findViewById<AppCompatTextView>(R.id.tvRestCount).text = "${workoutDetailCardFooterCell.rest}"
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so the footer keeps
            // its height when the bar is hidden.
            if (workoutDetailCardFooterCell.showBelowBar)
                itemView.findViewById<View>(R.id.vBelowBar).visibility = View.VISIBLE
            else
                itemView.findViewById<View>(R.id.vBelowBar).visibility = View.INVISIBLE
            Visibility(workoutDetailCardFooterCell.shrinkHeight, itemView.findViewById<AppCompatTextView>(R.id.tvExerciseSeparator))

            // This is written on every bind, so a recycled holder does not keep the previous
            // cell's text.
            itemView.findViewById<AppCompatTextView>(R.id.tvRestExtended).text = workoutDetailCardFooterCell.extendedText
        }
    }
}
