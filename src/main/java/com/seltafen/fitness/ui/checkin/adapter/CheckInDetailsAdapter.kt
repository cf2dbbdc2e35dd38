/*
 * Shows a list of Cell rows through two delegates, a header and a detail row, which share one
 * DetailCellListener. Callers replace the whole list with setData, and each delegate decides which
 * rows it draws.
 */
package com.seltafen.fitness.ui.checkin.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.delegates.checkInDetailDelegate
import com.seltafen.fitness.ui.checkin.adapter.delegates.checkInHeaderDelegate
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class CheckInDetailsAdapter(listener: DetailCellListener) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(checkInHeaderDelegate(listener))
        delegatesManager.addDelegate(checkInDetailDelegate(listener))
    }

    fun setData(items: List<Cell>) {
        this.setItems(items)
        // setItems only swaps the backing list, so this call is what makes the RecyclerView rebind
        // every visible row.
        this.notifyDataSetChanged()
    }
}
