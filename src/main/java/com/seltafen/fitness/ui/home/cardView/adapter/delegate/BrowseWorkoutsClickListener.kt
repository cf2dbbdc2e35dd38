/*
 * Click handler that passes the cell's showRedirection value to onWorkoutRedirect. The listener is
 * reached through holder.delegate at click time, so it uses whichever listener the delegate holds
 * then.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.view.View
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel

internal class BrowseWorkoutsClickListener(private val holder: WorkoutDelegate.WorkoutDelegateViewHolder, private val cell: WorkoutCell, private val width: Int, private val item: WorkoutModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        // When showRedirection is null the click does nothing, and the listener is never called
        // with null.
        cell.showRedirection?.let { holder.delegate.onWorkoutDelegateClickListener.onWorkoutRedirect(it) }
    }
}
