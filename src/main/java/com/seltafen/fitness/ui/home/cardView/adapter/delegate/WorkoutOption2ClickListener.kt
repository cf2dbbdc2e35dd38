/*
 * Click handler for the second alternative slot. It opens alternative index 1 when altCount is at
 * least 2, and otherwise shows the full option list through onViewMore.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.view.View
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel

internal class WorkoutOption2ClickListener(private val altCount: Int, private val holder: WorkoutDelegate.WorkoutDelegateViewHolder, private val cell: WorkoutCell, private val width: Int, private val item: WorkoutModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A third slot shows the second alternative when there are at least two, for example
        // altCount 2 opens index 1. Otherwise this slot opens the full list instead.
        if (altCount > 1) {
            // If altCount is 2 but altWorkouts is null or shorter, getOrNull yields null and the
            // click does nothing, without falling back to onViewMore.
            cell.altWorkouts?.getOrNull(1)?.let { holder.delegate.onWorkoutDelegateClickListener.onWorkoutSelected(it) }

        } else {
            holder.delegate.onWorkoutDelegateClickListener.onViewMore(cell)
        }
    }
}
