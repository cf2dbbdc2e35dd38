/*
 * Observing with this keeps the cell list LiveData active while drawing nothing from it.
 */
package com.seltafen.fitness.ui.checkin.view

import androidx.lifecycle.Observer
import com.seltafen.fitness.ui.cell.Cell

/**
 * Observer that ignores every emitted cell list, including null.
 */
internal object CheckInDetailPlanNoOpObserver : Observer<List<Cell>> {
    override fun onChanged(t: List<Cell>?) {
    }
}
