/*
 * Shows connected-app rows and reminder rows. A tap on a connected-app row goes to clickListener,
 * and a toggle on a reminder row goes to toggleListener.
 */
package com.seltafen.fitness.ui.userprofile.adapter

import com.seltafen.fitness.modules.profile.cell.ConnectedAppCell
import com.seltafen.fitness.modules.profile.cell.ConnectedAppReminderCell
import com.seltafen.fitness.modules.profile.view.delegate.ConnectedAppDelegate
import com.seltafen.fitness.modules.profile.view.delegate.ConnectedAppReminderDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ConnectedAppAdapter(
    modelList: List<Cell>,
    clickListener: (cell: ConnectedAppCell) -> Unit,
    toggleListener: (cell: ConnectedAppReminderCell) -> Unit) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager
            .addDelegate(ConnectedAppDelegate(clickListener))
            .addDelegate(ConnectedAppReminderDelegate(toggleListener))

        // The list is fixed at construction, and this adapter has no method to replace it later.
        items = modelList
    }
}
