/*
 * Exposes the planOptionCell field of one PlanPurchaseViewModel as a bound, mutable property
 * reference. The model is fixed as the receiver at construction and cast back on each access, so
 * get and set take no instance argument.
 */
package com.seltafen.fitness.modules.purchase.viewmodel

import com.seltafen.fitness.modules.purchase.cell.PlanOptionsCell
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Property reference to planOptionCell; set casts its argument to PlanOptionsCell, so null or
 * another type throws.
 */
internal class PlanOptionCellReference(model: PlanPurchaseViewModel) :
    MutablePropertyReference0Impl(model, PlanPurchaseViewModel::class.java, "planOptionCell", "getPlanOptionCell()Lcom/seltafen/fitness/modules/purchase/cell/PlanOptionsCell;", 0) {
    /**
     * The value is returned uncast, typed as Any?.
     */
    override fun get(): Any? {
        return (receiver as PlanPurchaseViewModel).planOptionCell
    }

    override fun set(value: Any?) {
        (receiver as PlanPurchaseViewModel).planOptionCell = value as PlanOptionsCell
    }
}
