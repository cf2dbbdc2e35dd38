/*
 * Adapter for the trainer profile list with six delegates, one for each profile cell type. The
 * link listener goes to the social-link and other-link rows, and the TnC listener goes to
 * TrainerTnCDelegate.
 */
package com.seltafen.fitness

import com.seltafen.fitness.profile.TrainerCategoryDelegate
import com.seltafen.fitness.profile.TrainerNameDelegate
import com.seltafen.fitness.profile.TrainerOtherLinkDelegate
import com.seltafen.fitness.profile.TrainerSocialLinksDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class TrainerProfileAdapter(onLinkClickListener: OnLinkClickListener,onTnCAndPrivacy: OnTnCAndPrivacy) :
    ListDelegationAdapter<List<Cell>>() {
    init {
        // Each delegate gets its view type from the order it is added, and a cell is drawn by the
        // first delegate whose isForViewType matches it.
        delegatesManager.addDelegate(TrainerNameDelegate())
        delegatesManager.addDelegate(TrainerHeaderDelegate())
        delegatesManager.addDelegate(TrainerCategoryDelegate())
        delegatesManager.addDelegate(TrainerSocialLinksDelegate(onLinkClickListener))
        delegatesManager.addDelegate(TrainerOtherLinkDelegate(onLinkClickListener))
        delegatesManager.addDelegate(TrainerTnCDelegate(onTnCAndPrivacy))
    }

    fun update(cells: List<Cell>) {
        items = cells
        // Replaces the whole list and redraws every row, with no diffing.
        notifyDataSetChanged()
    }
}
