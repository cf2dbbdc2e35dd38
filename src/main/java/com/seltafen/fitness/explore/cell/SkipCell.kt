/*
 * A Cell carrying only an optional, mutable text string.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

class SkipCell(
        var text: String? = null
) : Cell
