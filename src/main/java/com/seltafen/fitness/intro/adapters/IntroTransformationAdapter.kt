/*
 * Adapter for transformation cells. Each cell is bound by IntroTransformationItemDelegate, and
 * clicks go to the given listener.
 */
package com.seltafen.fitness.intro.adapters

import com.seltafen.fitness.intro.delegates.IntroTransformationItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class IntroTransformationAdapter(onCellClickListener: OnCellClickListner) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        this.delegatesManager.addDelegate(IntroTransformationItemDelegate(onCellClickListener))
    }

    /**
     * The parameter shadows the items property, so this.items is needed to assign it; every row
     * then redraws.
     */
    fun setData(items: List<Cell>) {
        this.items = items
        notifyDataSetChanged()
    }
}
