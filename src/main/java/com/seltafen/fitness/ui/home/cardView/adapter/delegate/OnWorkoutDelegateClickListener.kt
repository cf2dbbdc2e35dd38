/*
 * Callback contract for workout cards: a cell's view-more action, picking a specific workout, and
 * following a redirection value each reach the implementer.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import com.seltafen.fitness.modules.home.cell.homeActivity.WO_REDIRECTION
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel

interface OnWorkoutDelegateClickListener {
    fun onViewMore(cell: WorkoutCell)
    fun onWorkoutSelected(workoutModel: WorkoutModel)
    fun onWorkoutRedirect(redirection: WO_REDIRECTION)
}
