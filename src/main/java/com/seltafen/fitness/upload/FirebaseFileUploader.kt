/*
 * Starts a Firebase Storage upload for the file stored under a storage path and reports its whole
 * lifecycle. It finds the saved UploadFile for that reference, marks it INITIALIZED, calls putFile
 * and registers the task in uploadTaskMap. The task's listeners then push UPLOADING percentages,
 * UPLOADED or FAILED to uploadState, to the chat progress events and to the download-state events.
 */
package com.seltafen.fitness.upload

import com.seltafen.fitness.support.common.UploadState
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

internal class FirebaseFileUploader(
    private val storageRefString: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val uploadFileDao = ImageUploadUtils.uploadDao
        // When no saved row matches the reference, the block returns before any event is sent.
        // That happens, for example, after a successful upload has already removed the row.
        val databaseFile = uploadFileDao.getImageByRef(
            ImageUploadUtils.firebaseStorage.getReference(
                storageRefString
            )
        ) ?: return
        // lastPathSegment can be null, and it is passed on to uploadState as it is.
        val uriString = databaseFile.fileUri.lastPathSegment
        ImageUploadUtils.uploadState(uriString, databaseFile, UploadState.INITIALIZED, null)
        ImageUploadUtils.sendDownloadStateEvent(UploadState.INITIALIZED)
        val uploadTask =
            databaseFile.fileStorageReference.putFile(databaseFile.fileUri)
        // The task is tracked by storage reference until success or failure removes it.
        ImageUploadUtils.uploadTaskMap[databaseFile.fileStorageReference] = uploadTask
        // Worked example: 512000 of 2048000 bytes gives 100*512000/2048000 = 25. Multiplying in
        // Long before dividing keeps small fractions from truncating to zero.
        uploadTask.addOnProgressListener { taskSnapshot ->
            // guard against division by zero while the total size is unknown
            val progress =
                (100 * taskSnapshot.bytesTransferred / if (taskSnapshot.totalByteCount == 0L) 1L else taskSnapshot.totalByteCount).toInt()
            ImageUploadUtils.uploadState(uriString, databaseFile, UploadState.UPLOADING, progress)
            ImageUploadUtils.updateFileUploadStatusForChat(databaseFile, progress)
            Timber.d("Upload is $progress percent done")
        }.addOnSuccessListener {
            ImageUploadUtils.uploadState(uriString, databaseFile, UploadState.UPLOADED, 100)
            // The second argument is true only when the storage path contains "groupChats".
            ImageUploadUtils.updateAttachmentCompleteStatus(
                databaseFile,
                storageRefString.contains("groupChats")
            )
            ImageUploadUtils.sendDownloadStateEvent(UploadState.UPLOADED)
            // Local database row and stored copy are removed only after the upload succeeds; on
            // failure they stay for a retry.
            ImageUploadUtils.removeImageFromDb(databaseFile)
            ImageUploadUtils.removeImageFromStorage(databaseFile)
            ImageUploadUtils.uploadTaskMap.remove(databaseFile.fileStorageReference)
        }.addOnFailureListener {
            // The failure state is announced and saved, but the row is kept, so
            // PendingFilesUploadStarter can load it again.
            ImageUploadUtils.sendDownloadStateEvent(UploadState.FAILED)
            ImageUploadUtils.uploadState(uriString, databaseFile, UploadState.FAILED, null)
            // -1 signals failure to the chat listeners.
            ImageUploadUtils.updateFileUploadStatusForChat(databaseFile, -1)
            ImageUploadUtils.uploadTaskMap.remove(databaseFile.fileStorageReference)
            Timber.d("uploadFromUri : onFailure")
        }
    }
}
