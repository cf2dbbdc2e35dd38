/*
 * Single-method callback that receives the selected Cell; a receiver must cast it to get subtype
 * data.
 */
package com.seltafen.fitness.ui.cell

interface OnCellSelectListener {
    fun onCellSelected(cell: Cell)
}
