/*
 * Backs the edit-profile list with an adapter delegation adapter over Cell items, registering four
 * delegates whose view types follow their registration order. Clicks from the profile-picture and
 * input delegates go to cellListener, and clicks from both spinner delegates go to
 * onSpinnerItemClick. setData swaps in the list to display. The profile-picture delegate is also
 * kept in a field so callers can reach the registered instance.
 */
package com.seltafen.fitness.ui.userprofile.editProfile.adapter

import com.seltafen.fitness.modules.profile.view.delegate.editProfileDelegate.HeightSpinnerDelegate
import com.seltafen.fitness.modules.profile.view.delegate.editProfileDelegate.ProfilePicDelegate
import com.seltafen.fitness.modules.profile.view.delegate.editProfileDelegate.UserProfileInputDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericDelegates.CellFormInputSpinnerDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class EditProfileAdapter(
    cellListener: CellClickListener,
    onSpinnerItemClick: CellClickListener
) : ListDelegationAdapter<List<Cell>>() {

    /**
     * Holds the same instance added to delegatesManager, so getDelegate hands out the delegate
     * that actually binds rows.
     */
    private var profileDelegate: ProfilePicDelegate

    init {
        profileDelegate = ProfilePicDelegate(cellListener::onCellItemClick)
        delegatesManager.addDelegate(profileDelegate)
            .addDelegate(UserProfileInputDelegate(cellListener::onCellItemClick))
            .addDelegate(
                CellFormInputSpinnerDelegate(
                    onSpinnerItemClick::onCellItemClick,
                    onSpinnerItemClick::onItemClick
                )
            )
            .addDelegate(HeightSpinnerDelegate(onSpinnerItemClick::onItemClick))
    }

    /**
     * Replaces the whole list and redraws every row with notifyDataSetChanged; there is no
     * diffing, so even an identical list rebinds all visible cells.
     */
    fun setData(modelList: List<Cell>) {
        this.items = modelList
        notifyDataSetChanged()
    }

    fun getDelegate(): ProfilePicDelegate {
        return profileDelegate
    }

    /**
     * onCellItemClick carries the selected text, the cell and its position. onItemClick carries
     * only the cell and is the one callback the height spinner delegate receives.
     */
    interface CellClickListener {
        fun onCellItemClick(selectedText: String, cell: Cell, position: Int)
        fun onItemClick(cell: Cell)
    }
}
