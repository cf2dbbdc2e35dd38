/*
 * Restarts uploads saved in the upload table by loading the rows still pending and passing each to
 * ImageUploadUtils.uploadImage.
 */
package com.seltafen.fitness.upload

import com.seltafen.fitness.support.common.UploadState

import kotlinx.coroutines.CoroutineScope

/** Loads the files that are still waiting for upload and starts uploading each of them. */
internal class PendingFilesUploadStarter : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Both INITIALIZED and UPLOADING rows are loaded, so uploads cut off mid-way are retried
        // along with those never started.
        val files = ImageUploadUtils.uploadDao.getFiles(listOf(UploadState.INITIALIZED, UploadState.UPLOADING))
        // The shared list is replaced, not appended to; every upload is started without waiting
        // for the previous one.
        ImageUploadUtils.filesToUpload = files.toMutableList()

        // With no pending rows, filesToUpload is left as an empty list and no upload starts.
        if (ImageUploadUtils.filesToUpload.isNotEmpty()) {
            ImageUploadUtils.filesToUpload.forEach {
                // uploadImage runs while filesToUpload is being iterated, so it must not add to or
                // remove from that same list during the loop.
                ImageUploadUtils.uploadImage(it)
            }
        }
    }
}
