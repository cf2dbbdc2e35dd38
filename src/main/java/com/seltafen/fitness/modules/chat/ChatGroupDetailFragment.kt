/*
 * Shows a chat group's image or initials, name, description and mute state in a bottom sheet. It
 * renders from the chatGroupDetails stream of a shared view model and redraws on each new value.
 * Switch taps go to toggleMute.
 */
package com.seltafen.fitness.modules.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.utils.firstAndLastInitials
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.android.synthetic.main.fragment_chat_group_detail.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ChatGroupDetailFragment : BottomSheetDialogFragment() {
    /**
     * Koin scopes this to the hosting activity, so the sheet shares one view model instance with
     * that activity's other fragments.
     */
    val viewModel by sharedViewModel<ChatPagedFragmentViewModel>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_group_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle, so updates stop when the sheet's view is destroyed and the
        // latest value is redelivered if it is recreated.
        viewModel.chatGroupDetails.observe(viewLifecycleOwner, Observer {
            // A null or empty image string falls back to initials taken from the group name.
            if (it.groupImage.isNullOrEmpty()) {
                placeholderInitials.text = firstAndLastInitials(it.groupName)
            } else {
                Visibility(false, placeholderInitials)
                Visibility(true, ivGroupImage)
                ivGroupImage.loadImage(it.groupImage)
            }
            groupNameTv.text = it.groupName
            groupDescTv.text = it.groupDesc
            muteSwitch.text = if (!it.isMute) requireContext().keyToString("groupUnMuteCTA", R.string.groupUnMuteCTA) else requireContext().keyToString("groupMuteCTA", R.string.groupMuteCTA)
            // Checked means not muted. For example, isMute false gives a checked switch labelled
            // with the groupUnMuteCTA text.
            muteSwitch.isChecked = !it.isMute

        })
        muteSwitch.setOnClickListener { viewModel.toggleMute() }
    }
}
