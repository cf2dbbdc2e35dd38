/*
 * List adapter whose only registered delegate is CidItemDelegate, so it can render only
 * CidItemCell entries.
 */
package com.seltafen.fitness

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class CidItemAdapter(onCellClickListner: OnCellClickListner) :
    ListDelegationAdapter<List<Cell>>() {
    init {
        delegatesManager.addDelegate(CidItemDelegate(onCellClickListner))
    }

    fun update(cells: List<Cell>) {
        items = cells
        // The list is swapped whole and every row is redrawn, with no diffing.
        notifyDataSetChanged()
    }
}
