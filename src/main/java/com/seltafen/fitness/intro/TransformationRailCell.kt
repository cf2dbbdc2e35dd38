/*
 * Wraps any list of cells as one rail, passing order up to OrderedCell.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OrderedCell

class TransformationRailCell(
    order: Int,
    val items: List<Cell>,
    val fillWidth: Boolean = false
) : OrderedCell(order)
