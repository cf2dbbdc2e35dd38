/*
 * A suspending block that turns one file's upload percentage into a ChatFileUploadData event on
 * FitnessEventBus. The percentage is mapped to a DownloadingStatus value and sent unchanged
 * together with the file's storage reference name. The coroutine scope argument is never used.
 */
package com.seltafen.fitness.upload

import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.fitness.support.common.ChatFileUploadData
import com.seltafen.fitness.support.common.ContentType
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.repository.db.entities.UploadFile
import kotlinx.coroutines.CoroutineScope

internal class ChatUploadProgressPoster(
    private val fileInfo: UploadFile,
    private val uploadPercentage: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only file, video and audio content posts a chat progress event; other content types are
        // ignored.
        if (fileInfo.contentType == ContentType.FILE ||
            fileInfo.contentType == ContentType.VIDEO ||
            fileInfo.contentType == ContentType.AUDIO
        ) {
            // -1 marks a failed upload, 100 a finished one
            val status = when (uploadPercentage) {
                // Example: 42 maps to UPLOADING and 100 to UPLOADING_COMPLETED. Any other number,
                // including values above 100 or below -1, also counts as UPLOADING.
                100 -> DownloadingStatus.UPLOADING_COMPLETED.value
                -1 -> DownloadingStatus.UPLOADING_FAILED.value
                else -> DownloadingStatus.UPLOADING.value
            }
            // The event is keyed by the storage reference name, so listeners match progress to a
            // file by that name.
            FitnessEventBus.postEvent(
                ChatFileUploadData(uploadPercentage, status, fileInfo.fileStorageReference.name)
            )
        }
    }
}
