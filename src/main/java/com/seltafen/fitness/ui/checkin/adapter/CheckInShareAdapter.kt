/*
 * Lists share-overlay choices under a header row. The header delegate is built without the
 * listener, so only the selection rows can report taps through ShareOverlayListener. setData
 * replaces the list and redraws it.
 */
package com.seltafen.fitness.ui.checkin.adapter

import com.seltafen.fitness.modules.checkin.models.ShareOverlayModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.delegates.shareHeaderDelegate
import com.seltafen.fitness.ui.checkin.adapter.delegates.shareSelectionDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class CheckInShareAdapter(listener: ShareOverlayListener) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(shareHeaderDelegate())
        delegatesManager.addDelegate(shareSelectionDelegate(listener))
    }

    fun setData(cellList: List<Cell>) {
        this.setItems(cellList)
        this.notifyDataSetChanged()
    }

    /**
     * Tap events pass the row position together with the ShareOverlayModel the row holds.
     */
    interface ShareOverlayListener {
        fun onOverlayClick(position: Int, shareOverlayModel: ShareOverlayModel)
    }
}
