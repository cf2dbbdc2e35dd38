/*
 * Compares by start seconds only and ignores order. For example, cells at 1200 and 600 seconds
 * yield a positive result, so the 600 cell comes first.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.modules.home.cell.homeActivity.SessionHomeCell
import com.seltafen.fitness.ui.cell.OrderedCell

class SessionCellsByDateComparator : Comparator<OrderedCell> {
    override fun compare(first: OrderedCell, second: OrderedCell): Int {
        // Both cells must be SessionHomeCell, otherwise the cast throws; sessions are ordered by
        // date seconds, earliest first.
        return compareValues((first as SessionHomeCell).date.seconds, (second as SessionHomeCell).date.seconds)
    }

}
