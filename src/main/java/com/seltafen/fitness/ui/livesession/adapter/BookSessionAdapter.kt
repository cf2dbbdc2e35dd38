/*
 * Shows booking-session cells in a RecyclerView through one delegate that receives the listener,
 * so time taps reach BookSessionListener.
 */
package com.seltafen.fitness.ui.livesession.adapter

import com.seltafen.fitness.modules.home.cell.BookSessionDayCell
import com.seltafen.fitness.modules.home.cell.BookSessionTimeCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.livesession.adapter.delegate.BookSessionDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class BookSessionAdapter(listener: BookSessionListener) : ListDelegationAdapter<List<Cell>>() {

    interface BookSessionListener {
        fun onTimeSelected(selectedValue: BookSessionTimeCell)
    }

    init {
        delegatesManager.addDelegate(BookSessionDelegate(listener))
    }

    fun setData(items: List<Cell>) {
        // Every item must be a BookSessionDayCell or the cast throws ClassCastException; each cell
        // is given the total count, e.g. 7 for a seven-item list.
        items.forEach {
            (it as BookSessionDayCell).size = items.size
        }

        setItems(items)
        notifyDataSetChanged()
    }
}
