/*
 * Shows cells through one flex-box delegate. The delegate's item clicks and delete clicks are
 * forwarded by position to the caller's FlexItemClicks.
 */
package com.seltafen.fitness.ui.onboarding.adapter

import com.seltafen.fitness.modules.profile.onboarding.view.delegate.FlexBoxDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class FlexBoxAdapter(itemClick: FlexItemClicks) : ListDelegationAdapter<List<Cell>>() {


    init {
        delegatesManager.addDelegate(FlexBoxDelegate(onItemClick = { itemClick.onItemClick(it) }, onDeleteItemClick = { itemClick.onDeleteItemClick(it) }))
    }

    interface FlexItemClicks {
        fun onItemClick(position: Int)
        fun onDeleteItemClick(position: Int)
    }

    /**
     * Replaces the list and refreshes every row, since no item-level change is reported.
     */
    fun setData(itemList: MutableList<Cell>) {
        setItems(itemList)
        notifyDataSetChanged()
    }


}
