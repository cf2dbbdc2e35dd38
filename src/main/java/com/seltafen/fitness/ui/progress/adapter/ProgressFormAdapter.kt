/*
 * Builds a form list from Cell items by delegating each cell to whichever of three delegates
 * handles it: share header, form input or separator. Input events from the form input delegate go
 * to the given listener.
 */
package com.seltafen.fitness.ui.progress.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.delegates.shareHeaderDelegate
import com.seltafen.fitness.ui.genericDelegates.CellFormInputDelegate
import com.seltafen.fitness.ui.genericDelegates.FormCellListener
import com.seltafen.fitness.ui.genericDelegates.UserInputSeparatorDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ProgressFormAdapter(cellListener: FormCellListener) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager
            .addDelegate(shareHeaderDelegate())
            .addDelegate(CellFormInputDelegate(cellListener))
            .addDelegate(UserInputSeparatorDelegate())
    }

    /**
     * Replaces the whole list and redraws every row, with no item-level diffing.
     */
    fun setData(modelList: List<Cell>) {
        this.setItems(modelList)
        notifyDataSetChanged()
    }
}
