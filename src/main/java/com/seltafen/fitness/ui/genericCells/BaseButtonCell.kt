/*
 * Carries a mutable button label as a Cell, with data-class value equality.
 */
package com.seltafen.fitness.ui.genericCells

import com.seltafen.fitness.ui.cell.Cell

data class BaseButtonCell(
    var buttonText: String
) : Cell
