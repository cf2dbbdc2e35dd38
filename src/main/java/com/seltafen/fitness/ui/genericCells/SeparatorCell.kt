package com.seltafen.fitness.ui.genericCells

import com.seltafen.fitness.ui.cell.Cell

/**
 * Unlike the other cells, borders defaults to false here.
 */
data class SeparatorCell(
    var seperatorHeight: Int,
    var borders: Boolean = false
) : Cell
