/*
 * Shows chat group items and headers in one list, routing each Cell to its delegate. Both
 * delegates share one click listener.
 */
package com.seltafen.fitness.modules.chat

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ChatGroupAdapter(onCellClickListner: OnCellClickListner) : ListDelegationAdapter<List<Cell>>() {
    init {
        delegatesManager.addDelegate(ChatGroupItemDelegate(onCellClickListner))
        delegatesManager.addDelegate(ChatGroupHeaderDelegate(onCellClickListner))
    }

    fun update(list: List<Cell>) {
        // The list is replaced wholesale with no diffing, so any change rebinds the full list.
        this.items = list
        this.notifyDataSetChanged()
    }
}
