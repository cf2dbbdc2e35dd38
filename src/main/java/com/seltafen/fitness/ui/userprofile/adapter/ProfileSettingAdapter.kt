package com.seltafen.fitness.ui.userprofile.adapter

import com.seltafen.fitness.modules.profile.view.delegate.usersettings.SettingUnitSystemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericDelegates.CellListDisplayDelegate
import com.seltafen.fitness.ui.genericDelegates.SeparatorDelegate
import com.seltafen.fitness.ui.genericDelegates.SwitchCellDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * Adapter class for Profile setting that display cell and switch
 */
class ProfileSettingAdapter(modelList: List<Cell>, cellListener: CellListener) :
    ListDelegationAdapter<List<Cell?>>() {

    /**
     * Provides callback a method that can be perform in case of item click
     * State change of notification switch
     */
    interface CellListener {
        /**
         * Receives the clicked cell from the unit-system row delegate.
         */
        fun onItemClicked(cell: Cell)
        fun onNotificationSwitchStateChanged(selectedState: Boolean)
    }

    /**
     * Delegates are registered in list order, so each one gets the next free view type; a later
     * delegate can only claim a cell that the earlier ones rejected.
     */
    init {
        delegatesManager.addDelegate(CellListDisplayDelegate())
            .addDelegate(SwitchCellDelegate(cellListener::onNotificationSwitchStateChanged))
            .addDelegate(SettingUnitSystemDelegate(cellListener::onItemClicked))
            .addDelegate(SeparatorDelegate())

        // The list is assigned but no notify call follows, so this only works because it happens
        // before the adapter is attached.
        items = modelList
    }
}
