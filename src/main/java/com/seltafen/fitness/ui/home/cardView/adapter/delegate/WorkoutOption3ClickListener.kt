/*
 * Click handler for the third alternative slot, which uses altCount to choose between alternative
 * index 2 and the full list in the same way as the second-slot listener.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.view.View
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel

internal class WorkoutOption3ClickListener(private val altCount: Int, private val holder: WorkoutDelegate.WorkoutDelegateViewHolder, private val cell: WorkoutCell, private val width: Int, private val item: WorkoutModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With three or more alternatives this slot opens index 2. With altCount 2 or fewer it
        // falls back to showing the whole list through onViewMore.
        if (altCount > 2) {
            // With altCount 3 but only two items in altWorkouts, getOrNull(2) is null, so nothing
            // opens.
            cell.altWorkouts?.getOrNull(2)?.let { holder.delegate.onWorkoutDelegateClickListener.onWorkoutSelected(it) }
        } else {
            holder.delegate.onWorkoutDelegateClickListener.onViewMore(cell)
        }
    }
}
