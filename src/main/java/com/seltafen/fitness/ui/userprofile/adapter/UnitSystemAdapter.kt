package com.seltafen.fitness.ui.userprofile.adapter

import com.seltafen.fitness.modules.profile.cell.unitsystem.UnitValueSpinnerCell
import com.seltafen.fitness.modules.profile.view.delegate.unitsystem.UnitSystemSpinnerDelegate
import com.seltafen.fitness.modules.profile.view.delegate.unitsystem.UnitValueSpinnerDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericDelegates.CellListDisplayDelegate
import com.seltafen.fitness.ui.genericDelegates.SeparatorDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * Adapter class for Unit System that display cell and spinner relevant values
 */
class UnitSystemAdapter(modelList: List<Cell>, cellListener: CellListener) :
    ListDelegationAdapter<List<Cell?>>() {

    /**
     * Provides callback a method that can be perform in case of item click and it`s value
     * Spinner
     */
    interface CellListener {
        fun onItemSelected(selectedText: String)
        /**
         * Reports the chosen pair together with the cell it came from, so the caller knows which
         * value row changed.
         */
        fun onValueSelected(selectedText: Pair<String, String>, valueCell: UnitValueSpinnerCell)
    }

    /**
     * The two spinner delegates share the listener but use different callbacks: the unit-system
     * spinner reports only the chosen text.
     */
    init {
        delegatesManager.addDelegate(CellListDisplayDelegate())
            .addDelegate(UnitValueSpinnerDelegate(cellListener::onValueSelected))
            .addDelegate(UnitSystemSpinnerDelegate(cellListener::onItemSelected))
            .addDelegate(SeparatorDelegate())

        // Set in init, so nothing is displayed until after construction.
        items = modelList
    }
}
