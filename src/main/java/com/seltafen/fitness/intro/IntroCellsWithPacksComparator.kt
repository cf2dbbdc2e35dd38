/*
 * Ranks cells purely by order. The cell subtype plays no part, so every OrderedCell kind sorts on
 * the same key.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.OrderedCell

class IntroCellsWithPacksComparator : Comparator<OrderedCell> {
    override fun compare(first: OrderedCell, second: OrderedCell): Int {
        // Orders cells by ascending order value; equal orders compare as zero.
        return compareValues(first.order, second.order)
    }

}
