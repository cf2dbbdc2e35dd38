/*
 * Coordinates file uploads to Firebase Storage, keeps a record of each upload in the local
 * database through uploadDao, and reports progress on FitnessEventBus. Public entry points start
 * coroutines in this object's scope. Each coroutine runs on the main dispatcher under one
 * SupervisorJob, so a failing child does not cancel the others. Running upload tasks are kept in
 * uploadTaskMap so that a newer upload of the same check-in image can cancel an older one. The
 * batch counters are shared across calls to sendDownloadStateEvent until a batch finishes.
 */
package com.seltafen.fitness.upload

import android.app.Application
import android.content.Intent
import com.seltafen.fitness.R
import com.seltafen.fitness.support.common.ContentType
import com.seltafen.fitness.support.common.FileSource
import com.seltafen.fitness.support.common.FileUploadData
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.NotificationUploadData
import com.seltafen.fitness.support.common.UploadState
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.repository.db.FitnessDB
import com.seltafen.repository.db.dao.UploadFileDao
import com.seltafen.repository.db.dao.UserChatDao
import com.seltafen.repository.db.entities.UploadFile
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import java.io.File
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

object ImageUploadUtils : KoinComponent, CoroutineScope {
    internal val applicationContext: Application by inject()
    private val fitnessDB: FitnessDB by inject()
    /**
     * Reading fitnessDB here resolves the lazy Koin injection as soon as the object is
     * initialized, so Koin must already be started before this object is first used.
     */
    internal val uploadDao: UploadFileDao = fitnessDB.uploadFileDao()
    private val userChatDao: UserChatDao = fitnessDB.userChatDao()
    private val opts = FirebaseApp.getInstance().options
    private val bucketName = "gs://" + opts.storageBucket
    internal val firebaseStorage: FirebaseStorage = FirebaseStorage.getInstance(bucketName)
    internal var filesToUpload: List<UploadFile> = ArrayList()
    /**
     * Maps each storage reference to its running task, which lets addFileToDb cancel an earlier
     * upload of the same image.
     */
    internal var uploadTaskMap = hashMapOf<StorageReference, UploadTask>()
    /**
     * These three counters describe the current batch and are set back to zero once every counted
     * file has either uploaded or failed.
     */
    private var completedImageCount = 0
    private var totalImageCount = 0
    private var failedImageCount = 0
    internal lateinit var intent: Intent

    /**
     * Uploads images that are still remaining to be uploaded
     */
    fun uploadPendingFiles() {
        // Returns at once, and the work runs in a coroutine on the main thread.
        launch(block = PendingFilesUploadStarter())
    }

    /**
     * Upload a list of images
     *
     * @param uploadFileList  list of images to be uploaded
     */
    fun uploadImages(uploadFileList: List<UploadFile>) {
        launch(block = ProgressImagesUploadStarter(uploadFileList))
    }

    /**
     * Delete an image from firebase
     *
     * @param fileName  name of the file to be deleted
     */
    fun deleteImage(fileName: String, source: UploadFileSource = UploadFileSource.CHECK_IN) {
        launch {
            // ImageReferenceUtils picks the storage location from the source and the file name,
            // and the delete request is sent without waiting for its result.
            val storageRef = ImageReferenceUtils.getUploadStorageRef(source, fileName)
            storageRef.delete()
        }
    }

    /**
     * Throws for a check-in file that has no progressImageType and otherwise returns true, so
     * callers never see false.
     */
    internal fun checkValidProgressImage(uploadFile: UploadFile): Boolean {
        if (uploadFile.fileSource == FileSource.CHECK_IN && uploadFile.progressImageType == null) {
            throw Exception(applicationContext.getString(R.string.exception_file_upload))
        }
        return true
    }

    internal fun uploadImage(uploadUri: UploadFile) {
        launch(block = UploadServiceStarter(uploadUri))

    }

    fun uploadFileToFirebase(storageRefString: String) {
        launch(block = FirebaseFileUploader(storageRefString))
    }

    internal fun updateFileUploadStatusForChat(
        fileInfo: UploadFile,
        uploadPercentage: Int,
    ) {
        launch(block = ChatUploadProgressPoster(fileInfo, uploadPercentage))
    }

    internal fun updateAttachmentCompleteStatus(
        fileInfo: UploadFile,
        isGroupMessage: Boolean = false,
    ) {
        // Without a user document id, no Firestore update is made.
        val userDocId = fileInfo.userDocId ?: return
        // Only FILE, VIDEO and AUDIO attachments get a completion update.
        if (fileInfo.contentType == ContentType.FILE || fileInfo.contentType == ContentType.VIDEO || fileInfo.contentType == ContentType.AUDIO) {

            // For a group message, the group id is the second segment of the storage path, so
            // "/chats/abc/f.mp4" points to groupChats/abc/messages. A path with fewer segments
            // gives null, and no query is run.
            val colRef = if (isGroupMessage) {
                fileInfo.fileStorageReference.path
                    .removePrefix("/")      // optional if path starts with "/"
                    .split("/")
                    .getOrNull(1)?.let {
                        FirebaseFirestore.getInstance()
                            .collection("groupChats")
                            .document(it)
                            .collection("messages")

                    }
            } else FirebaseFirestore.getInstance().collection("user_profiles")
                .document(userDocId)
                .collection("messages")

            // Selects the messages whose attachment identifier matches the last segment of the
            // uploaded file's storage reference.
            val query =
                colRef?.whereEqualTo("attachment.identifier", fileInfo.fileStorageReference.name)
            query?.get()?.addOnSuccessListener(AttachmentCompletedMarker)
        }

    }

    internal fun removeImageFromStorage(imageFile: UploadFile) {
        // Only check-in files have their local copy removed, and other sources keep their files.
        if (imageFile.fileSource == FileSource.CHECK_IN) {
            val file = File(imageFile.fileUri.path)
            if (file.exists())
                file.delete()
        }
    }

    internal fun uploadState(
        fileName: String, imageFile: UploadFile,
        uploadState: UploadState,
        progress: Int?,
    ) {
        // The event is posted right away, while the database write runs later in its own
        // coroutine.
        sendUploadStatusEvent(fileName, uploadState, progress, imageFile.fileSource == FileSource.CHECK_IN)
        updateStateInDb(imageFile, uploadState)
    }

    private fun updateStateInDb(uploadFile: UploadFile, progressState: UploadState) {
        launch(block = UploadStateDbWriter(uploadFile, progressState))
    }

    internal fun removeImageFromDb(uploadFile: UploadFile) {
        launch { uploadDao.deleteItem(uploadFile) }
    }

    /**
     * For a check-in image, an existing record with the same date and image type is replaced
     * rather than duplicated, and the function always returns true.
     */
    internal suspend fun addFileToDb(uploadFile: UploadFile): Boolean {
        if (uploadFile.fileSource == FileSource.CHECK_IN) {
            val dbItem =
                uploadDao.getImage(
                    FileSource.CHECK_IN,
                    uploadFile.date,
                    uploadFile.progressImageType
                )

            dbItem?.run {
                //Cancel an upload of the same image that is still in progress and drop its entry
                if (dbItem.uploadState == UploadState.INITIALIZED || dbItem.uploadState == UploadState.UPLOADING) {
                    // Inside run, this is the stored record's reference, so the cancelled task is
                    // the older upload and not the new one.
                    val task = uploadTaskMap.get(fileStorageReference)
                    task?.cancel()
                    uploadDao.deleteItem(dbItem)
                }
            }
        }

        uploadDao.insertOrReplaceItem(uploadFile)
        return true
    }

    private fun sendUploadStatusEvent(
        fileName: String,
        uploadStatus: UploadState,
        uploadProgress: Int?,
        isCheckinImage: Boolean,
    ) {
        val data = FileUploadData(fileName, uploadStatus, uploadProgress)
        Timber.d(data.toString())
        // A check-in upload keeps a sticky event that a later subscriber can still receive until
        // the upload finishes. On UPLOADED, every sticky event is cleared, and a plain event is
        // still posted in every case.
        if (isCheckinImage) {
            //Check-in images keep a sticky event until the upload is done
            if (uploadStatus == UploadState.UPLOADED)
                FitnessEventBus.removeAllSticky()
            else
                FitnessEventBus.postEventSticky(data)
        }
        FitnessEventBus.postEvent(data)

    }

    internal fun sendDownloadStateEvent(uploadStatus: UploadState) {

        when (uploadStatus) {
            // Each file should report INITIALIZED once and then UPLOADED or FAILED once, so that
            // the totals can balance.
            UploadState.INITIALIZED -> totalImageCount++
            UploadState.UPLOADED -> completedImageCount++
            UploadState.FAILED -> failedImageCount++
            else -> {
            }
        }

        var title =
            "${completedImageCount} / ${totalImageCount} files have been uploaded"
        var subTitle: String
        var fileUploadCompleted = false
        // For example, three INITIALIZED, two UPLOADED and one FAILED give 3 == 2 + 1, so the
        // subtitle is "1 failed", the counters reset and the batch is marked complete. With three
        // total and one completed, the subtitle is "2 pending".
        if (totalImageCount == completedImageCount + failedImageCount) {
            subTitle = if (failedImageCount != 0)
                "$failedImageCount failed"
            else
                "All files have been uploaded successfully"
            resetCounts()
            fileUploadCompleted = true
        } else {
            subTitle = "${totalImageCount - completedImageCount} pending"
        }

        val data = NotificationUploadData(
            totalImageCount,
            completedImageCount,
            failedImageCount,
            title,
            subTitle,
            fileUploadCompleted
        )
        FitnessEventBus.postEvent(data)
    }

    private fun resetCounts() {
        totalImageCount = 0
        completedImageCount = 0
        failedImageCount = 0
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main


    private val job: CompletableJob = SupervisorJob()
}
