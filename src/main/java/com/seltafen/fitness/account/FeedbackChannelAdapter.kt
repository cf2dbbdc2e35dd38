/*
 * Feeds a Cell list to a RecyclerView, routing channel and cancel cells to their delegates, which
 * share one click listener.
 */
package com.seltafen.fitness.account

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class FeedbackChannelAdapter(onCellClickListner: OnCellClickListner) : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.apply {
            addDelegate(FeedbackChannelDelegate(onCellClickListner))
            addDelegate(CancelDelegate(onCellClickListner))
        }
    }

    fun setData(cells: List<Cell>) {
        // Replaces the whole list and redraws every row, with no diffing.
        this.items = cells
        notifyDataSetChanged()
    }
}
