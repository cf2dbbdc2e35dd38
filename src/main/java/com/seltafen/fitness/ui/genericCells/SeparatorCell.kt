package com.seltafen.fitness.ui.genericCells

import com.seltafen.fitness.ui.cell.Cell

/**
 * Unlike the other cells, allSpace defaults to false here.
 */
data class SeparatorCell(
    var seperatorHeight: Int,
    var allSpace: Boolean = false
) : Cell
