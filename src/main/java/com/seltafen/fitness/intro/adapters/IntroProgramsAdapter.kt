/*
 * Nested list of program items, each drawn by IntroProgramItemDelegate, which reports to the intro
 * screen's OnIntroProgramsListener type.
 */
package com.seltafen.fitness.intro.adapters

import com.seltafen.fitness.intro.delegates.IntroProgramItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class IntroProgramsAdapter(onCellClickListener: IntroAdapter.OnIntroProgramsListener) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        this.delegatesManager.addDelegate(IntroProgramItemDelegate(onCellClickListener))
    }

    /**
     * Assigns items directly and redraws all rows without diffing.
     */
    fun setData(data: List<Cell>) {
        items = data
        notifyDataSetChanged()
    }
}
