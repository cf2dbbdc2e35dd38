/*
 * Lists live session history in a RecyclerView through two delegates, one for headers and one for
 * booking rows that pass overflow-menu taps to LiveSessionListener.
 */
package com.seltafen.fitness.ui.livesession.adapter

import com.seltafen.fitness.modules.home.cell.LiveSessionBookingCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.delegates.HeaderDelegate
import com.seltafen.fitness.ui.livesession.adapter.delegate.LiveSessionBookingDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class LiveSessionHistoryAdapter(listener: LiveSessionListener) : ListDelegationAdapter<List<Cell>>() {

    interface LiveSessionListener {
        fun onOverflowMenuSelected(selectedValue: LiveSessionBookingCell)
    }

    init {
        delegatesManager.addDelegate(HeaderDelegate())
        delegatesManager.addDelegate(LiveSessionBookingDelegate(listener))
    }

    /**
     * Replaces the whole list and redraws every row, with no diffing or per-item change
     * animations.
     */
    fun setData(items: List<Cell>) {
        setItems(items)
        notifyDataSetChanged()
    }
}
