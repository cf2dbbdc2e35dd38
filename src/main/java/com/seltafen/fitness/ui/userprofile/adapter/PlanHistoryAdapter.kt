/*
 * Displays plan-history header cells and plan-name cells from a list fixed at construction, with
 * no click handling.
 */
package com.seltafen.fitness.ui.userprofile.adapter

import com.seltafen.fitness.modules.profile.view.delegate.planHistoryDelegate.PlanHeaderDelegate
import com.seltafen.fitness.modules.profile.view.delegate.planHistoryDelegate.PlanNameDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class PlanHistoryAdapter(
    modelList: List<Cell>) : ListDelegationAdapter<List<Cell>>() {

    init {

        // Every cell must be one that one of these two delegates accepts.
        delegatesManager.addDelegate(PlanHeaderDelegate())
            .addDelegate(PlanNameDelegate())

        items = modelList
    }

}
