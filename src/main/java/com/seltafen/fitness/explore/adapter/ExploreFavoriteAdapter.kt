/*
 * Shows favorite explore cells through one delegate built with the click listener and lock flag;
 * updateItems swaps in a whole new list.
 */
package com.seltafen.fitness.explore.adapter

import com.seltafen.fitness.explore.cell.ExploreFavoriteCell
import com.seltafen.fitness.explore.delegate.exploreFavoriteDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ExploreFavoriteAdapter(
    listener: ExploreCellClickListener,
    isLockState: Boolean = false,
) : ListDelegationAdapter<List<Cell>>() {
    init {
        delegatesManager.addDelegate(exploreFavoriteDelegate(listener, isLockState))
    }

    /**
     * No diff is computed, so every visible row rebinds on each call.
     */
    fun updateItems(list: List<Cell>) {
        setItems(list)
        notifyDataSetChanged()
    }

    interface ExploreCellClickListener {
        fun onItemClick(cell: ExploreFavoriteCell)
        fun onItemBookmarkClicked(exploreCell: ExploreFavoriteCell)
    }
}
