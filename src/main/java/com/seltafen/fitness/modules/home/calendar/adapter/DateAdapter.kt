/*
 * Shows a list of cells in a RecyclerView through one date delegate, which gets a fixed cell width
 * and an optional selection listener.
 */
package com.seltafen.fitness.modules.home.calendar.adapter

import com.seltafen.fitness.modules.home.calendar.DateSelectionListener
import com.seltafen.fitness.modules.home.calendar.delegates.CalendarDateDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class DateAdapter(width: Int, dateSelectionListener: DateSelectionListener?) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        this.delegatesManager.addDelegate(CalendarDateDelegate(width, dateSelectionListener))
    }

    fun setData(list: List<Cell>) {
        setItems(list)
        // Full refresh: every visible cell rebinds with no payload, so each one redraws
        // completely.
        notifyDataSetChanged()
    }
}
