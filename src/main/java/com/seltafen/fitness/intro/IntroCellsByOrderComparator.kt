/*
 * Ranks cells by order alone. Equal orders tie at zero, so the sorting routine decides where tied
 * cells end up.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.OrderedCell

/**
 * First build of the intro cells: ascending card order.
 */
class IntroCellsByOrderComparator : Comparator<OrderedCell> {
    override fun compare(first: OrderedCell, second: OrderedCell): Int = compareValues(first.order, second.order)
}
