/*
 * Renders the workout detail start button as one row in a delegate-based RecyclerView list. The
 * delegate claims each WorkoutDetailButtonCell item, inflates the button layout, and hands the
 * click callback from its constructor to each view holder it creates, so taps on the button are
 * reported through that callback.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailButtonCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class WorkoutDetailButtonDelegate(val onStartClick: (WorkoutDetailButtonCell) -> Unit) :
    AbsListItemAdapterDelegate<WorkoutDetailButtonCell, Cell, WorkoutDetailButtonDelegate.WorkoutDetailButtonDelegateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): WorkoutDetailButtonDelegateViewHolder {
        return WorkoutDetailButtonDelegateViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.workout_detail_button, parent, false),
            onStartClick
        )
    }

    /**
     * Only the item's type decides the match; the list and position are not read.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is WorkoutDetailButtonCell
    }

    override fun onBindViewHolder(
        item: WorkoutDetailButtonCell,
        holder: WorkoutDetailButtonDelegateViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind()
    }

    class WorkoutDetailButtonDelegateViewHolder(
        itemView: View,
        private val onStartClick: (WorkoutDetailButtonCell) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            // The listener is set on every bind and replaces any earlier one; the callback
            // receives a newly built WorkoutDetailButtonCell, not the item being bound.
            itemView.findViewById<Button>(R.id.workout_detail_button).setOnClickListener { onStartClick.invoke(WorkoutDetailButtonCell()) }
        }
    }
}
