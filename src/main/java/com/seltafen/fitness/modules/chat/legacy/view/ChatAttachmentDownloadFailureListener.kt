/*
 * Handles a failed chat media download by resetting that message's downloading status in the view
 * model on a background dispatcher.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.repository.db.entities.UserChatMessage
import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ChatAttachmentDownloadFailureListener(
    private val fragment: AbstractChatPagedFragment,
    private val userChatMessage: UserChatMessage,
    private val saveToStorage: Boolean
) : OnFailureListener {
    /**
     * A failed download resets the status to not started, so it can be retried; saveToStorage is
     * not used here.
     */
    override fun onFailure(exception: java.lang.Exception) {
        // The status write runs in a coroutine on the fragment's own scope with the IO dispatcher,
        // off the thread that delivered the failure.
        fragment.launch(Dispatchers.IO) {
            // Only the message captured at construction is updated, whatever the exception was.
            fragment.viewModel
                .setDownloadingStatusFor(
                    userChatMessage,
                    DownloadingStatus.DOWNLOADING_NOT_STARTED
                )
        }
    }
}
