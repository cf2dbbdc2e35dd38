/*
 * Data class of three margin flags, all false by default; marginLeft and marginRight can change
 * later, which also changes hashCode.
 */
package com.seltafen.fitness.ui.cell.layoutCells

import com.seltafen.fitness.ui.cell.Cell

data class LineSeperatorCell(
    val marginBoth: Boolean = false,
    var marginLeft: Boolean = false,
    var marginRight: Boolean = false

) :
    Cell
