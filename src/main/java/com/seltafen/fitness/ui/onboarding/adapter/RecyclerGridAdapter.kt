/*
 * Shows cells in a grid through one delegate. Each item click is forwarded by position to
 * OnGridItemClick.
 */
package com.seltafen.fitness.ui.onboarding.adapter

import com.seltafen.fitness.modules.profile.onboarding.view.delegate.GridItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class RecyclerGridAdapter(onItemClick: OnGridItemClick) : ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(GridItemDelegate(onGridItemClick = { onItemClick.onGridItemClick(it) }))
    }

    interface OnGridItemClick {
        fun onGridItemClick(pos: Int)
    }

    /**
     * Replaces the list and refreshes every row, since no per-item change is sent.
     */
    fun setData(itemList: MutableList<Cell>) {
        setItems(itemList)
        notifyDataSetChanged()
    }
}
