/*
 * Single-delegate adapter: TestimonialItemDelegate binds every Cell and forwards clicks to the
 * listener, and update replaces the whole list and rebinds all rows.
 */
package com.seltafen.fitness.intro.adapters

import com.seltafen.fitness.intro.delegates.TestimonialItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class TestimonialAdapter(onCellClickListner: OnCellClickListner) : ListDelegationAdapter<List<Cell>>() {
    init {
        delegatesManager.addDelegate(TestimonialItemDelegate(onCellClickListner))
    }

    fun update(cells: List<Cell>) {
        setItems(cells)
        notifyDataSetChanged()
    }
}
