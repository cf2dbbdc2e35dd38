/*
 * Renders plan detail cells through three adapter delegates for the header, bullet and option
 * rows. Option taps are passed to the listener's onPackOptionSelected. This adapter itself never
 * calls onBackClicked.
 */
package com.seltafen.fitness.ui.planpurchase.adapter

import com.seltafen.fitness.modules.purchase.cell.PlanOptionsCell
import com.seltafen.fitness.modules.purchase.delegate.PlanDetailBulletDelegate
import com.seltafen.fitness.modules.purchase.delegate.PlanDetailHeaderDelegate
import com.seltafen.fitness.modules.purchase.delegate.PlanDetailOptionDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class PlanDetailAdapter(interactionListener: PackDetailInteractionListener) :
    ListDelegationAdapter<List<Cell>>() {

    /**
     * Each delegate decides which cells it draws, and the registration order sets the view type
     * numbers that AdapterDelegates assigns.
     */
    init {
        delegatesManager
            .addDelegate(PlanDetailHeaderDelegate())
            .addDelegate(PlanDetailBulletDelegate())
            .addDelegate(PlanDetailOptionDelegate(interactionListener::onPackOptionSelected))
    }

    /**
     * The whole list is replaced and every row is rebound, without any diffing.
     */
    fun setData(modelList: List<Cell>) {
        this.items = modelList
        notifyDataSetChanged()
    }

    interface PackDetailInteractionListener {
        fun onPackOptionSelected(cell: Cell, option: PlanOptionsCell)

        fun onBackClicked()
    }
}
