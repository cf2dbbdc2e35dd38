/*
 * A shared no-argument factory for the measurement screen's mutable cell list, starting empty.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.ui.cell.Cell

/**
 * Each invoke returns a new empty list, so callers never share one instance.
 */
internal object MeasurementCellListInitializer : Function0<MutableList<Cell>> {
    override fun invoke(): MutableList<Cell> {
        return mutableListOf()
    }
}
