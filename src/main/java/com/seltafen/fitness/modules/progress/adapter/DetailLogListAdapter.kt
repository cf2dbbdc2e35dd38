/*
 * Displays a log list through two delegates, sending clicks on log cells to the listener passed
 * in. setData prepares the list before it is handed over, and then the whole list is redrawn.
 */
package com.seltafen.fitness.modules.progress.adapter

import com.seltafen.fitness.modules.progress.adapter.delegate.StatsLogDelegate
import com.seltafen.fitness.modules.progress.adapter.delegate.StatsLogEmptyDelegate
import com.seltafen.fitness.modules.progress.cell.GraphLogCell
import com.seltafen.fitness.modules.progress.cell.StatsLogEmptyCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class DetailLogListAdapter(cellListener: CellListener) :
    ListDelegationAdapter<MutableList<Cell>>() {

    interface CellListener {
        fun onCellClick(cell: Cell)
    }

    init {
        delegatesManager.addDelegate(
            StatsLogDelegate(
                cellListener::onCellClick
            )
        ).addDelegate(StatsLogEmptyDelegate())
    }

    /**
     * Changes the caller's list in place. An empty list gets one placeholder cell holding the
     * message. A non-empty list has its final GraphLogCell flagged as last, so that list must hold
     * at least one GraphLogCell or last() throws NoSuchElementException.
     */
    fun setData(modelList: MutableList<Cell>, message: String) {
        if (modelList.isEmpty())
            modelList.add(StatsLogEmptyCell(message))
        else
            modelList.filterIsInstance<GraphLogCell>().last().setLast(true)

        setItems(modelList)
        notifyDataSetChanged()
    }
}
