/*
 * Marks a chat media download as completed. When the download was started with saving requested,
 * it also hands the message to the fragment's save step.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.repository.db.entities.UserChatMessage
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FileDownloadTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ChatAttachmentDownloadSuccessListener(
    private val fragment: AbstractChatPagedFragment,
    private val userChatMessage: UserChatMessage,
    private val saveToStorage: Boolean
) : OnSuccessListener<FileDownloadTask.TaskSnapshot> {
    /**
     * Completion status is written on the IO dispatcher, while the save request below runs on the
     * calling thread.
     */
    override fun onSuccess(snapshot: FileDownloadTask.TaskSnapshot) {
        // The status write is launched and not awaited, so the save step below may start before
        // the write is stored.
        fragment.launch(Dispatchers.IO) {
            fragment.viewModel
                .setDownloadingStatusFor(userChatMessage, DownloadingStatus.DOWNLOADING_COMPLETED)
        }
        // Saving only happens when the download was started with saveToStorage set.
        if (saveToStorage) {
            // The message object passed on is the one captured at construction, not anything read
            // from the snapshot.
            fragment.shouldSaveToStorage(userChatMessage)
        }
    }
}
