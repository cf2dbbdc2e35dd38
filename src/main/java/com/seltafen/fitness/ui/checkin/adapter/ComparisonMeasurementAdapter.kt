/*
 * Draws comparison cards through one card delegate. Taps reach the CellClickListener as the tapped
 * card's ComparisonValueModel. setData swaps the list and refreshes every row.
 */
package com.seltafen.fitness.ui.checkin.adapter

import com.seltafen.fitness.modules.checkin.models.ComparisonValueModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.delegates.comparisonCardDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ComparisonMeasurementAdapter(
    cellClickListener: CellClickListener
) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(comparisonCardDelegate(cellClickListener))
    }

    fun setData(cellList: List<Cell>) {
        this.setItems(cellList)
        this.notifyDataSetChanged()
    }

    interface CellClickListener {
        fun onCellClick(comparisonModel: ComparisonValueModel)
    }
}
