package com.seltafen.fitness.ui.genericCells

import com.seltafen.fitness.ui.cell.Cell

/**
 * This cell has no input of its own. Its only state, isLast, is false by default.
 */
data class UserInputSeparatorCell(
    val isLast: Boolean = false
) : Cell
