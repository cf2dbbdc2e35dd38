/*
 * Click listener bound to one picker row that hands that row's exercise cell to the delegate's
 * optional cell-click callback.
 */
package com.seltafen.fitness.ui.workout

import android.view.View

internal class ExPickerCellClickListener(
    private val holder: ExPickerItemDelegate.CellViewHolder,
    private val cell: ExerciseCell
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Does nothing when the delegate has no click callback.
        holder.delegate.onCellClick?.invoke(cell)
    }
}
