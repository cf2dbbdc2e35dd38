/*
 * Suspend block that starts downloading a chat message's attachment. It rejects messages already
 * downloading, marks the message DOWNLOADING through the view model, then asks Firebase Auth for a
 * forced token refresh. The download starts from either completion callback, with saveToStorage
 * passed through unchanged.
 */
package com.seltafen.fitness.ui.chat

import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.repository.db.entities.UserChatMessage
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope

internal class ChatMediaDownloadStartBlock(
    private val fragment: ChatPagedFragment,
    private val userChatMessage: UserChatMessage,
    private val saveToStorage: Boolean
) : suspend (CoroutineScope) -> Unit {
    /**
     * Nothing in the body suspends, so the call returns as soon as the listeners are attached. The
     * download itself starts later, from one of the callbacks.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Skips messages already downloading so repeated taps don't start a second download.
        if (userChatMessage.downloadingStatus == DownloadingStatus.DOWNLOADING.value) return

        // Marked as downloading before the async token call, so a call arriving meanwhile returns
        // early.
        fragment.viewModel.setDownloadingStatusFor(userChatMessage, DownloadingStatus.DOWNLOADING)

        // Force a token refresh, then start the attachment download whether the refresh succeeds or fails
        val fAuth = FirebaseAuth.getInstance()
        // With no signed-in user neither listener is attached, so no download starts and the
        // status stays DOWNLOADING.
        fAuth.currentUser?.getIdToken(true)?.addOnSuccessListener { fragment.startAttachmentDownload(userChatMessage, saveToStorage) }
                ?.addOnFailureListener { fragment.startAttachmentDownload(userChatMessage, saveToStorage) }
    }
}
