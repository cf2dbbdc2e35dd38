/*
 * Compares by order first; start seconds break ties only between two sessions.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.modules.home.cell.homeActivity.SessionHomeCell
import com.seltafen.fitness.ui.cell.OrderedCell

/**
 * Orders the intro cells after bookings changed: ascending card order, sessions in the same slot
 * by start time.
 */
class IntroCellsWithSessionsComparator : Comparator<OrderedCell> {
    override fun compare(first: OrderedCell, second: OrderedCell): Int {
        val byOrder = compareValues(first.order, second.order)
        // Example: two session cells with order 3 and date seconds 900 and 600 reach the date
        // check, which puts 600 first. Any other pair returns byOrder.
        if (byOrder != 0 || first !is SessionHomeCell || second !is SessionHomeCell) return byOrder
        return compareValues(first.date.seconds, second.date.seconds)
    }
}
