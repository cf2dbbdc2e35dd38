/*
 * Click handler for the view-options control on a workout card. Every tap calls onViewMore with
 * the cell on the listener reached through the holder's delegate.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.view.View
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel

internal class WorkoutViewOptionsClickListener(private val holder: WorkoutDelegate.WorkoutDelegateViewHolder, private val cell: WorkoutCell, private val width: Int, private val item: WorkoutModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        // This slot always opens the full list for the cell, whatever the alternative count, so no
        // index check is needed.
        holder.delegate.onWorkoutDelegateClickListener.onViewMore(cell)
    }
}
