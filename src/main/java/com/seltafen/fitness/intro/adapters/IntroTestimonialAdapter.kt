/*
 * Adapter for testimonial cells. Each cell is bound by IntroTestimonialItemDelegate, and clicks go
 * to the given listener.
 */
package com.seltafen.fitness.intro.adapters

import com.seltafen.fitness.intro.delegates.IntroTestimonialItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class IntroTestimonialAdapter(onCellClickListener: OnCellClickListner) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        this.delegatesManager.addDelegate(IntroTestimonialItemDelegate(onCellClickListener))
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
