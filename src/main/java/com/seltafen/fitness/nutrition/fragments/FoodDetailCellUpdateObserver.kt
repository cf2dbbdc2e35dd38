/*
 * Redraws one row of the food detail list when a single cell changes: the cell's position in
 * adapter.items is found by equality, and only that position is notified. The layout check keeps
 * RecyclerView from rejecting a notify call during layout, and a change skipped this way is not
 * replayed later.
 */
package com.seltafen.fitness.nutrition.fragments

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.adapters.FoodDetailAdapter
import com.seltafen.fitness.ui.cell.Cell

internal class FoodDetailCellUpdateObserver(private val adapter: FoodDetailAdapter, private val fragment: FoodDetailFragment) : Observer<Cell> {
    /**
     * A change is skipped while the RecyclerView is computing layout, so notifyItemChanged is
     * never called during a layout pass.
     */
    override fun onChanged(t: Cell?) {
        if (!fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).isComputingLayout) {
            // Throws if the adapter has no items; if the cell is missing, indexOf gives -1.
            val indexOf = adapter.items?.indexOf(t)!!
            adapter.notifyItemChanged(indexOf)
        }
    }
}
