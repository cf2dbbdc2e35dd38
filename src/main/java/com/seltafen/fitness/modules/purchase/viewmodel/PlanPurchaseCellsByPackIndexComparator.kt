/*
 * Sorts plan purchase cells into ascending pack index order; equal indexes compare as 0, so a
 * stable sort keeps their input order.
 */
package com.seltafen.fitness.modules.purchase.viewmodel

import com.seltafen.fitness.modules.purchase.cell.PlanPurchaseCell

class PlanPurchaseCellsByPackIndexComparator<T> : Comparator<PlanPurchaseCell> {
    /**
     * Orders purchase cells by their pack index, ascending.
     */
    override fun compare(a: PlanPurchaseCell, b: PlanPurchaseCell): Int =
        compareValues(a.packWrap.pack.index, b.packWrap.pack.index)
}
