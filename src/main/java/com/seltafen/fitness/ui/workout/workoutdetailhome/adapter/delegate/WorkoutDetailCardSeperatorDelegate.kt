/*
 * Adapter delegate that draws each WorkoutDetailCardSeperatorCell as a bare View, with no layout
 * file, whose height comes from the cell's dimension resource at bind time.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardSeperatorCell
import com.seltafen.fitness.ui.cell.Cell

/**
 * Empty gap between cards; the cell's height is a dimension resource.
 */
class WorkoutDetailCardSeperatorDelegate :
    AbsListItemAdapterDelegate<WorkoutDetailCardSeperatorCell, Cell, WorkoutDetailCardSeperatorDelegate.SeperatorViewHolder>() {

    /**
     * The holder's view starts without layout params; bind supplies them.
     */
    override fun onCreateViewHolder(parent: ViewGroup): SeperatorViewHolder =
        SeperatorViewHolder(View(parent.context))

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is WorkoutDetailCardSeperatorCell

    override fun onBindViewHolder(
        item: WorkoutDetailCardSeperatorCell,
        holder: SeperatorViewHolder,
        payloads: MutableList<Any>
    ) {
        // Set on every bind because a recycled view may have served a cell with another height
        // resource; the dimension is converted to whole pixels.
        holder.itemView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            holder.itemView.resources.getDimensionPixelSize(item.height)
        )
    }

    class SeperatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
