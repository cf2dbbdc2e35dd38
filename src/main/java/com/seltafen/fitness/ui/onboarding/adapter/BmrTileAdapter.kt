/*
 * Shows a list of cells through a single tile delegate. Tile clicks, with their position and
 * user-added flag, and current-tile selections are passed on to the ItemButtonClick given by the
 * caller. The initial list is set during construction.
 */
package com.seltafen.fitness.ui.onboarding.adapter

import com.seltafen.fitness.modules.profile.onboarding.view.delegate.BmrTilesDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class BmrTileAdapter(onBoardingDelegateList: List<Cell>, itemClick: ItemButtonClick) : ListDelegationAdapter<List<Cell>>() {

    /**
     * The lambdas only forward to itemClick, so the delegate never depends on the interface
     * itself.
     */
    private val tileDelegate = BmrTilesDelegate(onClick = { position, isUserAdded -> itemClick.onItemClick(position, isUserAdded) },
        onCurrentTileSelected = {
            itemClick.onCurrentTileSelected(it)
        })

    init {
        delegatesManager.addDelegate(tileDelegate)
        setItems(onBoardingDelegateList)
    }

    interface ItemButtonClick {
        fun onItemClick(position: Int, isUserAdded: Boolean)

        fun onCurrentTileSelected(pos: Int)
    }

    /**
     * Swaps in the new list and redraws every row, because no finer-grained change is reported.
     */
    fun updateArray(arrayList: MutableList<Cell>) {
        setItems(arrayList)
        notifyDataSetChanged()
    }
}
