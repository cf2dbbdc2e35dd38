/*
 * Builds the list adapter for the trainer profile screen. The init block registers one delegate
 * per row kind and passes social-link and policy clicks on to the supplied CellClickListener.
 */
package com.seltafen.fitness.ui.userprofile.adapter

import com.seltafen.fitness.modules.profile.view.delegate.UserProfileFooterDelegate
import com.seltafen.fitness.modules.profile.view.delegate.aboutTrainerDelegate.SocialItemDelegate
import com.seltafen.fitness.modules.profile.view.delegate.aboutTrainerDelegate.TrainerHeaderDelegate
import com.seltafen.fitness.modules.profile.view.delegate.aboutTrainerDelegate.TrainerProfilePicDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class AboutTrainerAdapter(
    modelList: List<Cell>,
    clickListener: CellClickListener) : ListDelegationAdapter<List<Cell>>() {

    init {

        // The library tries delegates in registration order and uses the first one that accepts a
        // cell. A cell that no delegate accepts fails when its view type is requested.
        delegatesManager.addDelegate(TrainerHeaderDelegate())
            .addDelegate(SocialItemDelegate(clickListener::onSocialItemClick))
            .addDelegate(TrainerProfilePicDelegate())
            .addDelegate(UserProfileFooterDelegate(clickListener::onPolicyItemClick))

        // The list is set before the adapter is attached, so no change notification is needed.
        items = modelList
    }

    interface CellClickListener {
        fun onSocialItemClick(socialLink: String)
        fun onPolicyItemClick(title: String, htmlString: String)
    }
}
