package com.seltafen.fitness.ui.interfaces

import com.seltafen.fitness.ui.cell.Cell

/**
 * Listener interface for handling cell click events.
 *
 * @see Cell
 */
interface OnCellClickListner {

    /**
     * Called when a cell is clicked.
     *
     * @param cell The [Cell] instance that was clicked.
     */
    fun onCellClick(cell: Cell)
}
