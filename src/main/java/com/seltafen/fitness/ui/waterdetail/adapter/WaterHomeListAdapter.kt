/*
 * Shows a list of Cell items through one WaterHomeListDelegate, which receives the click listener,
 * and setData replaces the whole list and redraws every row.
 */
package com.seltafen.fitness.ui.waterdetail.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.fitness.ui.waterdetail.delegate.WaterHomeListDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class WaterHomeListAdapter(cellListener: OnCellClickListner?) : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(WaterHomeListDelegate(cellListener))
    }

    fun setData(modelList: List<Cell>) {
        items = modelList
        notifyDataSetChanged()
    }
}
