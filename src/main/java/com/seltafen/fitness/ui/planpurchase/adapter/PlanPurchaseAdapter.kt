/*
 * Shows purchase plan cells through a single delegate. Cell taps and option selections are passed
 * to the listener, and isHorizontal tells the delegate which layout direction to use.
 */
package com.seltafen.fitness.ui.planpurchase.adapter

import com.seltafen.fitness.modules.purchase.cell.PlanOptionsCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

import unnamed.PlanPurchaseDelegate

class PlanPurchaseAdapter(
    interactionListener: PackPurchaseInteractionListener,
    private val isHorizontal: Boolean = false,
) : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager
            .addDelegate(
                PlanPurchaseDelegate(
                    interactionListener::onCellClicked,
                    interactionListener::onPackOptionSelected,
                    isHorizontal
                )
            )
    }

    fun setData(modelList: List<Cell>) {
        // The adapter keeps the list instance it is given, so later changes to that list are not
        // shown until setData or a notify call runs.
        this.items = modelList
        notifyDataSetChanged()
    }

    interface PackPurchaseInteractionListener {
        fun onCellClicked(cell: Cell)

        fun onPackOptionSelected(cell: Cell, option: PlanOptionsCell)
    }
}
