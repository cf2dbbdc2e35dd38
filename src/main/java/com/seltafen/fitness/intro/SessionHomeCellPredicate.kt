/*
 * Stateless type test for OrderedCell values. It is true for SessionHomeCell and any subclass, and
 * false for every other cell.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.modules.home.cell.homeActivity.SessionHomeCell
import com.seltafen.fitness.ui.cell.OrderedCell

/**
 * Predicate selecting session cells, used to pick out cells the comparator can cast safely.
 */
internal object SessionHomeCellPredicate : (OrderedCell) -> Boolean {
    override fun invoke(it: OrderedCell): Boolean = it is SessionHomeCell
}
