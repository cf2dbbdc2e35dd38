/*
 * Click handler for the first alternative-workout slot, which selects the cell's first alternative
 * through the delegate's listener when altCount says one exists.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.view.View
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel

internal class WorkoutOption1ClickListener(private val altCount: Int, private val holder: WorkoutDelegate.WorkoutDelegateViewHolder, private val cell: WorkoutCell, private val width: Int, private val item: WorkoutModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The first alternative opens only when altCount is above zero, and nothing happens
        // otherwise. A null or empty altWorkouts list also leaves the click silent.
        if (altCount > 0) {
            // altCount is fixed at construction, so it can differ from the list size at click
            // time, and firstOrNull covers that case.
            cell.altWorkouts?.firstOrNull()?.let { holder.delegate.onWorkoutDelegateClickListener.onWorkoutSelected(it) }
        }
    }
}
