/*
 * Shows the order history list, which starts empty and is filled only through update.
 */
package com.seltafen.fitness.ui.userprofile.adapter

import com.seltafen.fitness.modules.profile.view.delegate.orderhistorydelegate.OrderHistoryDelegate
import com.seltafen.fitness.modules.profile.view.delegate.orderhistorydelegate.OrderHistoryPreviousDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class OrderHistoryAdapter : ListDelegationAdapter<List<Cell>>() {
    init {

        delegatesManager.addDelegate(OrderHistoryDelegate())
                .addDelegate(OrderHistoryPreviousDelegate())
    }

    /**
     * Replaces the whole list and redraws every row. Before the first call, the adapter reports no
     * items.
     */
    fun update(cells: List<Cell>) {
        items = cells
        notifyDataSetChanged()
    }
}
