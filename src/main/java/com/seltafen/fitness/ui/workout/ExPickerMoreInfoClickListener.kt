/*
 * Click listener created per picker row, holding the row's holder and cell so a tap on the info
 * control reports that cell.
 */
package com.seltafen.fitness.ui.workout

import android.view.View

internal class ExPickerMoreInfoClickListener(
    private val holder: ExPickerItemDelegate.CellViewHolder,
    private val cell: ExerciseCell
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Routes the info tap to the listener with the bound cell rather than a row click.
        holder.delegate.exPickerItemListener.onMoreInfoClick(cell)
    }

}
