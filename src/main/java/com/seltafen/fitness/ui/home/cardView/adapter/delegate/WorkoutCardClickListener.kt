/*
 * Click handler for a workout card that forwards its item to onWorkoutSelected unless the
 * workout's type equals the rest value.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.view.View
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel

internal class WorkoutCardClickListener(private val holder: WorkoutDelegate.WorkoutDelegateViewHolder, private val cell: WorkoutCell, private val width: Int, private val item: WorkoutModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Rest days are not selectable
        if (!item.workout?.type.equals(HomeDataUtils.WorkoutTypes.REST.value)) {
            holder.delegate.onWorkoutDelegateClickListener.onWorkoutSelected(item)
        }
    }
}
