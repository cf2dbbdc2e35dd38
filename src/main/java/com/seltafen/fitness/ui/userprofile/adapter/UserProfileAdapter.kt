package com.seltafen.fitness.ui.userprofile.adapter

import com.seltafen.fitness.modules.profile.view.delegate.UserProfileFooterDelegate
import com.seltafen.fitness.modules.profile.view.delegate.UserProfileHeaderDelegate
import com.seltafen.fitness.modules.profile.view.delegate.UserProfileItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericDelegates.SeparatorDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * Adapter for the user profile screen: header, items, footer and separators
 */
class UserProfileAdapter(modelList: List<Cell>, setOnCellListener: OnCellClickListener) :
    ListDelegationAdapter<List<Cell?>>() {

    /**
     * Provides callback a method that can be perform in case of click
     */
    interface OnCellClickListener {
        /**
         * Receives a section number, not a cell or a position.
         */
        fun setOnCellClick(section: Int)
    }

    /**
     * The header and item delegates forward clicks to the same callback, so the section number is
     * what tells them apart.
     */
    init {
        delegatesManager.addDelegate(UserProfileFooterDelegate())
            .addDelegate(UserProfileHeaderDelegate(setOnCellListener::setOnCellClick))
            .addDelegate(UserProfileItemDelegate(setOnCellListener::setOnCellClick))
            .addDelegate(SeparatorDelegate())

        // Items are assigned once here and the adapter exposes no update of its own.
        items = modelList
    }
}
