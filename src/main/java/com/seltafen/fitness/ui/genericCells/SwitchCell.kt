/*
 * Holds a mutable key plus switch and border flags, both defaulting to true.
 */
package com.seltafen.fitness.ui.genericCells

import com.seltafen.fitness.ui.cell.Cell

data class SwitchCell(
    var key: String,
    var switchState: Boolean = true,
    var border: Boolean = true,
) : Cell
