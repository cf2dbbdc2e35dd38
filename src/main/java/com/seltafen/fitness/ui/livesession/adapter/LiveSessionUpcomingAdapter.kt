/*
 * Lists upcoming live session bookings through one delegate that forwards reschedule and cancel
 * taps on a booking to LiveSessionUpcomingListener.
 */
package com.seltafen.fitness.ui.livesession.adapter

import com.seltafen.fitness.modules.home.cell.LiveSessionUpcomingBookingCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.livesession.adapter.delegate.LiveSessionUpcomingBookingDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class LiveSessionUpcomingAdapter(listener: LiveSessionUpcomingListener) : ListDelegationAdapter<List<Cell>>() {

    interface LiveSessionUpcomingListener {
        fun onRescheduleClicked(selectedValue: LiveSessionUpcomingBookingCell)
        fun onCancelClicked(selectedValue: LiveSessionUpcomingBookingCell)
    }

    init {
        delegatesManager.addDelegate(LiveSessionUpcomingBookingDelegate(listener))
    }

    /**
     * Swaps in the new list and calls notifyDataSetChanged so every visible row is rebound from
     * it.
     */
    fun setData(items: List<Cell>) {
        setItems(items)
        notifyDataSetChanged()
    }
}
