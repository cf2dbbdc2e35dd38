/*
 * Pairs a mutable key and value as a Cell; border defaults to true.
 */
package com.seltafen.fitness.ui.genericCells

import com.seltafen.fitness.ui.cell.Cell

data class ListDisplayCell(
    var key: String,
    var value: String,
    var border: Boolean = true
) : Cell
