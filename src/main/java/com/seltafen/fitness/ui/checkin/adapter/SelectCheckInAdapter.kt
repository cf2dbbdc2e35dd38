/*
 * Lists check-in dates to pick from under the same header used by the share overlay. Only the
 * date-selection rows get the listener. setData replaces the list and refreshes every row.
 */
package com.seltafen.fitness.ui.checkin.adapter

import com.seltafen.fitness.modules.checkin.models.ShareOverlayModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.delegates.selectDateSelectionDelegate
import com.seltafen.fitness.ui.checkin.adapter.delegates.shareHeaderDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class SelectCheckInAdapter(listener: ShareOverlayListener) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(shareHeaderDelegate())
        delegatesManager.addDelegate(selectDateSelectionDelegate(listener))
    }

    fun setData(cellList: List<Cell>) {
        this.setItems(cellList)
        this.notifyDataSetChanged()
    }

    /**
     * This interface has the same shape as CheckInShareAdapter's listener but is a separate type,
     * so each adapter needs its own implementation.
     */
    interface ShareOverlayListener {
        fun onOverlayClick(position: Int, shareOverlayModel: ShareOverlayModel)
    }
}
