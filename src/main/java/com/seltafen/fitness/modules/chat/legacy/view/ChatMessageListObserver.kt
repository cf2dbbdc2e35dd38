/*
 * Redraws the chat screen each time the message list changes. The list goes into the paging
 * adapter, and the list view, loader, placeholder, floating date and scroll button are shown or
 * hidden to match a null, empty or filled list. Work runs in a coroutine on the fragment's scope
 * and is skipped while the fragment is hidden. It also sets the placeholder text for support or
 * normal channels and asks the view model to scroll to the bottom when the first row is showing.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.db.entities.UserChatMessage
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.launch

/**
 * Observes the chat message list, where null means still loading and an empty list means there are
 * no messages, and redraws the chat view to match.
 */
internal class ChatMessageListObserver(private val fragment: AbstractChatPagedFragment) :
    Observer<List<UserChatMessage>?> {

    override fun onChanged(list: List<UserChatMessage>?) {
        // The body runs in a coroutine on the fragment's scope, using the dispatcher that scope
        // provides.
        fragment.launch {
            // Skips the update while the fragment is not visible, so requireView() below is only
            // called with a live view.
            if (!fragment.isVisible)
                return@launch

            val chatAdapter = fragment.chatPagedAdapter
            // A null list is submitted as empty, so the adapter never keeps stale pages.
            chatAdapter.submitData(PagingData.from(list ?: listOf()))
            // The list view's visibility follows whether there is at least one message.
            Visibility(!list.isNullOrEmpty(), fragment.requireView().findViewById<RecyclerView>(R.id.rvChat))
            // The floating date is refreshed only when there are messages; otherwise its label is
            // set to gone.
            if (!list.isNullOrEmpty())
                fragment.setFloatingDate(chatPagedAdapter = chatAdapter)
            else
                fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_top_time).visibility =
                    View.GONE
            // The loader is shown only for null, so an empty list shows the placeholder instead of
            // a spinner.
            fragment.showLoading(list == null)
            // The placeholder shows only for a non-null empty list, never while loading.
            Visibility(
                list != null && list.isEmpty(),
                fragment.requireView().findViewById<AppCompatTextView>(R.id.placeholderTv),
                fragment.requireView().findViewById<AppCompatImageView>(R.id.placeholderIv)
            )

            // The button is hidden for both null and empty lists, but nothing here shows it again
            // when messages arrive.
            if (list == null || list.isEmpty())
                fragment.requireView().findViewById<FloatingActionButton>(R.id.fab).hide()

            // Comparing with true treats a missing current user as a normal channel.
            if (UserRepository.getCurrentUser()?.getDmIsSupportChannel() == true) {
                // The support text is looked up by key through keyToString, with the resource
                // passed along.
                fragment.requireView().findViewById<AppCompatTextView>(R.id.placeholderTv).text =
                    fragment.context?.keyToString(name = "noMessageInSupportChannel", R.string.noMessageInSupportChannel)
            } else {
                // This branch looks up the placeholder in a null-safe way, unlike the support
                // branch above.
                fragment.requireView().findViewById<AppCompatTextView?>(R.id.placeholderTv)?.text =
                    fragment.getString(R.string.noMessagesToShowError)
            }
            // Position 0 is the first visible item; when it is showing, the view model is asked to
            // keep scrolling to the bottom.
            if ((fragment.requireView().findViewById<RecyclerView?>(R.id.rvChat)
                    ?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 0
            ) {
                // The flag is only ever set to true here and is never cleared.
                fragment.viewModel.scrollBottom = true
            }
        }
    }
}
