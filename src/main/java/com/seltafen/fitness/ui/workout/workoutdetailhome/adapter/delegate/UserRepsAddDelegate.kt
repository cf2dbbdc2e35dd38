/*
 * Adapter delegate that renders each ExerciseRepsAddNewCell with the workout_add_reps layout and
 * wires its tvAddSet view to the listener's onAddSet; the cell's own fields are not read.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.ExerciseRepsAddNewCell

/**
 * The "add set" row after the logged sets; a tap asks the listener for one more set.
 */
class UserRepsAddDelegate(private val listener: OnAddSetClickListener?) :
    AbsListItemAdapterDelegate<ExerciseRepsAddNewCell, Cell, UserRepsAddDelegate.AddSetViewHolder>() {

    /**
     * attachToRoot is false so the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup): AddSetViewHolder =
        AddSetViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.workout_add_reps, parent, false)
        )

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is ExerciseRepsAddNewCell

    override fun onBindViewHolder(
        item: ExerciseRepsAddNewCell,
        holder: AddSetViewHolder,
        payloads: MutableList<Any>
    ) {
        // The click listener is set again on each bind, replacing any left on a recycled row; a
        // null listener leaves the tap doing nothing.
        holder.itemView.findViewById<View>(R.id.tvAddSet).setOnClickListener { listener?.onAddSet() }
    }

    class AddSetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
