/*
 * Renders every cell with UserProfileInputDelegate, so the list may hold only cells that this
 * delegate accepts. Item clicks go to CellClickListener.onItemClick.
 */
package com.seltafen.fitness.ui.userprofile.adapter

import com.seltafen.fitness.modules.profile.view.delegate.editProfileDelegate.UserProfileInputDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class MeasurementTargetAdapter(
    modelList: List<Cell>,
    clickListener: CellClickListener) : ListDelegationAdapter<List<Cell>>() {

    init {

        // The method reference binds the listener instance given at construction.
        delegatesManager.addDelegate(UserProfileInputDelegate(clickListener::onItemClick))

        items = modelList
    }

    interface CellClickListener {
        fun onItemClick(selectedText: String, cell: Cell, position: Int)
    }
}
