/*
 * Shows a list of cells in a RecyclerView through one day delegate sized by a fixed width.
 */
package com.seltafen.fitness.modules.home.calendar.adapter

import com.seltafen.fitness.modules.home.calendar.delegates.CalendarDayDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class DayAdapter(width: Int) : ListDelegationAdapter<List<Cell>>() {
    init {
        this.delegatesManager.addDelegate(CalendarDayDelegate(width))
    }

    fun setData(items: List<Cell>) {
        // Only replaces the items and calls no notify method here, so the caller must notify the
        // adapter itself.
        setItems(items)
    }
}
