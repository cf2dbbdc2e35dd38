/*
 * Shows Cell items through one FAQItemDelegate that reports clicks to the given listener; update
 * swaps in the whole list and redraws every row.
 */
package com.seltafen.fitness.intro.adapters

import com.seltafen.fitness.intro.delegates.FAQItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class FAQAdapter(onCellClickListner: OnCellClickListner) : ListDelegationAdapter<List<Cell>>() {
    init {
        delegatesManager.addDelegate(FAQItemDelegate(onCellClickListner))
    }

    fun update(cells: List<Cell>) {
        setItems(cells)
        notifyDataSetChanged()
    }
}
