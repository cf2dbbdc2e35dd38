/*
 * Hands a list of cells to a RecyclerView through one AddWaterDelegate, and setData swaps in the
 * whole list and redraws every row.
 */
package com.seltafen.fitness.ui.waterdetail.addwater.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import unnamed.AddWaterDelegate

class AddWaterAdapter : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(AddWaterDelegate())
    }

    fun setData(addWaterList: List<Cell>){
        items = addWaterList
        notifyDataSetChanged()
    }
}
