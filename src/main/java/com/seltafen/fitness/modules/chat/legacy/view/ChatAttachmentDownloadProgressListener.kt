/*
 * Converts each download progress event into a whole percent for one chat message and stores it
 * through the view model.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import com.seltafen.repository.db.entities.UserChatMessage
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.OnProgressListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The message and flags are fixed at construction, so one listener serves exactly one download.
 */
internal class ChatAttachmentDownloadProgressListener(
    private val fragment: AbstractChatPagedFragment,
    private val userChatMessage: UserChatMessage,
    private val saveToStorage: Boolean
) : OnProgressListener<FileDownloadTask.TaskSnapshot> {
    /**
     * Percent uses the stored media size when present, else the task total; for example 512 of
     * 2048 bytes gives 25.
     */
    override fun onProgress(snapshot: FileDownloadTask.TaskSnapshot) {
        // A new coroutine on the IO dispatcher is launched for every progress event, which keeps
        // the callback itself short.
        fragment.launch(Dispatchers.IO) {
            // Integer truncation rounds down, so a partial byte count below one percent reports 0.
            fragment.viewModel.updateDownloadProgress(
                userChatMessage,
                ((snapshot.bytesTransferred.toDouble() / (userChatMessage.media?.size
                    ?: snapshot.totalByteCount)) * 100).toInt()
            )
        }
    }
}
