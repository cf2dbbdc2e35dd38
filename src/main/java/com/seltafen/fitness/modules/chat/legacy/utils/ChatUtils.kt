/*
 * Helpers for a chat screen that find cells in the message list, build local file paths and
 * storage references for chat media, check files and media, and make date labels. The
 * Koin-injected Application is the one shared state: it supplies the app-specific storage folders
 * and the string resources. The local-path builders (getChat*LocalPath) also decide where the
 * is*LocalCopyAvailable checks look, so both must keep the same folder layout. Storage references
 * are all built by ImageReferenceUtils, and this object only chooses the UploadFileSource.
 */
package com.seltafen.fitness.modules.chat.legacy.utils

import android.app.Application
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.chat.legacy.local.cells.BaseMessage
import com.seltafen.fitness.modules.chat.legacy.local.cells.ReceiverChatCell
import com.seltafen.fitness.modules.chat.legacy.local.cells.ReceiverImageCell
import com.seltafen.fitness.modules.chat.legacy.local.cells.ReceiverUrlCell
import com.seltafen.fitness.modules.chat.legacy.local.cells.SenderChatCell
import com.seltafen.fitness.modules.chat.legacy.local.cells.SenderImageCell
import com.seltafen.fitness.modules.chat.legacy.local.cells.SenderUrlCell
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.db.entities.UserChatMessage
import com.google.firebase.storage.StorageReference

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * A singleton that implements KoinComponent so that it can use by inject() without a constructor.
 * Koin must be started before the first member that touches application is called.
 */
object ChatUtils : KoinComponent {

    const val timeFormat = "hh:mm a"
    const val compressedFileDateFormat = "dd-MMM-yyyy"
    /**
     * 5 * 1024 = 5120 KB, or 5 MB. isFileSizeWithinLimit compares this against a size measured in
     * whole kilobytes.
     */
    const val maxFileSizeInKiloByte = 5 * 1024
    /**
     * Evaluates to 1.5, a width-to-height ratio of 3:2.
     */
    const val targetAspect = 3.0 / 2.0
    const val textFactor = 0.8
    const val imageFactor = 0.7
    const val compressedImageQuality = 80
    const val compressedFileMaxSize = 1920f

    /**
     * Resolved lazily on first access, so it is used only by the path builders and the date-label
     * helpers.
     */
    private val application: Application by inject()

    /**
     * VIDEO and AUDIO are also the subfolder names under chats/ for local video and audio copies.
     */
    const val VIDEO = "video"
    const val AUDIO = "audio"

    /**
     * Returns the first index whose sender cell (text, image or URL) has a matching referenceId,
     * or RecyclerView.NO_POSITION (-1) if none matches. Receiver cells are never matched here.
     */
    fun findSenderIndexWithDocRefId(id: String, chatList: List<Cell>): Int {
        chatList.forEachIndexed { index, chat ->
            if ((chat is SenderChatCell && chat.referenceId == id) ||
                (chat is SenderImageCell && chat.referenceId == id) ||
                (chat is SenderUrlCell && chat.referenceId == id)
            ) {
                return index
            }
        }
        return RecyclerView.NO_POSITION
    }

    // Only cells of type T are considered
    inline fun <reified T> findIndexWithDocRefId(id: String, chatList: List<Cell>): Int {
        // Because T is reified, `chat is T` is checked at runtime. A cell must be a T and also one
        // of the six sender or receiver kinds with an equal referenceId. For example, with T =
        // ReceiverImageCell a SenderChatCell carrying the same id is skipped.
        chatList.forEachIndexed { index, chat ->
            if (chat is T && ((chat is ReceiverImageCell && chat.referenceId == id) ||
                (chat is ReceiverChatCell && chat.referenceId == id) ||
                (chat is ReceiverUrlCell && chat.referenceId == id) ||
                (chat is SenderChatCell && chat.referenceId == id) ||
                (chat is SenderImageCell && chat.referenceId == id) ||
                (chat is SenderUrlCell && chat.referenceId == id))
            ) {
                return index
            }
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * Only SenderImageCell is checked, and its media.identifier is compared with the URL. The
     * first match wins.
     */
    fun findIndexWithFileUrl(fileUrl: String, chatList: List<Cell>): Int {
        chatList.forEachIndexed { index, chat ->
            if ((chat is SenderImageCell && chat.media.identifier == fileUrl)) {
                return index
            }
        }
        return RecyclerView.NO_POSITION
    }


    /**
     * Resolves to <external Pictures dir>/chats/<fileName>. The `!!` throws if getExternalFilesDir
     * returns null, for example when shared storage is not mounted.
     */
    fun getChatImagePath(fileName: String): String {
        val myDir = File(
            application
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath
                    + File.separator + "chats"
        )
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        return fileInDir(myDir, fileName).absolutePath
    }

    /**
     * Keeps fileName only when its canonical path stays strictly inside dir. Otherwise it flattens
     * the name: "../x.jpg" becomes "___x_jpg", and "." becomes "_". An empty name yields dir
     * itself on both branches.
     */
    private fun fileInDir(dir: File, fileName: String): File {
        val file = File(dir, fileName)
        if (file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) return file
        return File(dir, fileName.replace(File.separatorChar, '_').replace('.', '_'))
    }

    /**
     * The subfolder is the identifier cut at its first dot, so "abc.pdf" gives
     * .../Documents/chats/abc/<fileName>. Identifiers that differ only after the first dot share a
     * folder. Calling this creates the folder as a side effect.
     */
    fun getChatAttachmentLocalPath(identifier: String, fileName: String): String {
        val myDir = File(
            application
                .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                    + File.separator + "chats" + File.separator + identifier.let {
                if (it.contains(".")) it.substring(
                    0,
                    it.indexOf(".")
                ) else it
            }
        )
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        return fileInDir(myDir, fileName).absolutePath
    }

    /**
     * Same layout as getChatAttachmentLocalPath, but under chats/video/<identifier before first
     * dot>.
     */
    fun getChatVideoLocalPath(identifier: String, fileName: String): String {
        val myDir = File(
            application
                .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                    + File.separator + "chats" + File.separator + VIDEO + File.separator + identifier.let {
                if (it.contains(".")) it.substring(
                    0,
                    it.indexOf(".")
                ) else it
            }
        )
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        return fileInDir(myDir, fileName).absolutePath
    }

    /**
     * Same layout as getChatAttachmentLocalPath, but under chats/audio/<identifier before first
     * dot>.
     */
    fun getChatAudioLocalPath(identifier: String, fileName: String): String {
        val myDir = File(
            application
                .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
                    + File.separator + "chats" + File.separator + AUDIO + File.separator + identifier.let {
                if (it.contains(".")) it.substring(
                    0,
                    it.indexOf(".")
                ) else it
            }
        )
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        return fileInDir(myDir, fileName).absolutePath
    }

    /**
     * Scans in list order and returns the first BaseMessage whose timestamp is at or before
     * itemTime. Cells that are not messages, or that have no timestamp, are skipped. When nothing
     * qualifies it returns 1, not the list size.
     */
    fun searchPosition(chatList: List<Cell>, itemTime: Date?): Int {
        chatList.forEachIndexed { index, chat ->
            if (chat is BaseMessage) {
                chat.timestamp?.let { compareTime ->
                    if (compareTime.toDate() <= itemTime)
                        return index
                }
            }
        }
        return 1
    }

    /**
     * A null time counts as the same date. Both instants are formatted as "dd-MMM-yyyy" and the
     * strings are compared, so any two times on the same day match. A message without a timestamp
     * gives null, which never equals the string, so the result is false.
     */
    fun isSameDateMessage(message: BaseMessage, time: Long?): Boolean {
        if (time == null) return true

        val currentItemDate = message.timestamp?.toDate()?.let {
            getTimeInFormat(it, compressedFileDateFormat)
        }
        val newItemDate: String = getTimeInFormat(Date(time), compressedFileDateFormat)

        return currentItemDate == newItemDate
    }

    /**
     * Chat images use UploadFileSource.CHAT. The three functions below differ only in the source
     * passed: attachment, video and audio.
     */
    fun getFileStoragePath(fileName: String, groupId: String?): StorageReference {
        return ImageReferenceUtils.getUploadStorageRef(
            UploadFileSource.CHAT,
            fileName = fileName,
            groupId = groupId
        )
    }

    fun getFileStoragePathForAttachment(fileName: String, groupId: String?): StorageReference {
        return ImageReferenceUtils.getUploadStorageRef(
            UploadFileSource.CHAT_ATTACHMENT,
            fileName = fileName,
            groupId = groupId
        )
    }

    fun getFileStoragePathForVideo(fileName: String, groupId: String?): StorageReference {
        return ImageReferenceUtils.getUploadStorageRef(
            UploadFileSource.CHAT_VIDEO,
            fileName = fileName,
            groupId = groupId
        )
    }

    fun getFileStoragePathForAudio(fileName: String, groupId: String?): StorageReference {
        return ImageReferenceUtils.getUploadStorageRef(
            UploadFileSource.CHAT_AUDIO,
            fileName = fileName,
            groupId = groupId
        )
    }

    /**
     * Covers the same three sender kinds as findSenderIndexWithDocRefId.
     */
    fun isSenderCell(cell: Cell): Boolean {
        return cell is SenderChatCell || cell is SenderImageCell || cell is SenderUrlCell
    }

    fun getDownloadStorageRef(
        fileName: String,
        isFullView: Boolean,
        fileType: UploadFileSource,
        basePath: String = "",
        groupId: String? = null
    ): StorageReference {
        // basePath defaults to "", and the built reference is written to the error log before it
        // is returned.
        val storageRef = ImageReferenceUtils.getDownloadStorageRef(
            uploadFileType = fileType,
            fileName = fileName,
            isFullView = isFullView,
            basePath = basePath
        )
        Log.e("StorageRef", "getDownloadStorageRef: $storageRef")
        return storageRef
    }

    fun isImageFile(uri: Uri): Boolean {
        // The result is true when the MIME type matches any ChatImageType case-insensitively. A
        // null MIME type matches nothing, so the result is false.
        val mimeType = FileUtils.getMimeType(uri)
        return ChatImageType.values()
            .filter { it.mimeType.equals(mimeType, ignoreCase = true) } .isNotEmpty()
    }

    fun isVideoFile(uri: Uri): Boolean {
        // Same check as isImageFile against the ChatVideoType entries.
        val mimeType = FileUtils.getMimeType(uri)
        return ChatVideoType.values()
            .filter { it.mimeType.equals(mimeType, ignoreCase = true) } .isNotEmpty()
    }

    fun isFileSizeWithinLimit(uri: Uri): Boolean? {
        // The size is truncated to whole KB: 5,243,903 bytes gives 5120 KB, which is within the
        // limit, and 5,243,904 gives 5121, which is not. The -1 marks an unresolved path or a
        // missing file.
        val sizeInKb = FileUtils.getPath(uri)
            ?.let { File(it).takeIf { it.exists() } }
            ?.length()
            ?.div(1024)
            ?: -1L
        // Tri-state result: null when the size is unknown, otherwise whether the size is at most
        // 5120 KB.
        return if (sizeInKb == -1L) null else sizeInKb <= maxFileSizeInKiloByte
    }

    fun isAttachmentLocalCopyAvailable(userChatMessage: UserChatMessage): Boolean {
        // A copy counts as available only if the file exists and its byte length equals
        // media.size, so a partial download reports false. The file name is the message body,
        // falling back to the identifier.
        userChatMessage.media?.let {
            it.identifier?.let { identifier ->
                val file = File(
                    getChatAttachmentLocalPath(
                        identifier,
                        userChatMessage.body ?: identifier,
                    )
                )
                if (file.exists()) {
                    return file.length() == it.size
                }
            }
        }
        return false
    }

    fun isVideoLocalCopyAvailable(userChatMessage: UserChatMessage): Boolean {
        // Same check as isAttachmentLocalCopyAvailable, applied to the chats/video location.
        userChatMessage.media?.let {
            it.identifier?.let { identifier ->
                val file = File(
                    getChatVideoLocalPath(
                        identifier,
                        userChatMessage.body ?: identifier,
                    )
                )
                if (file.exists()) {
                    return file.length() == it.size
                }
            }
        }
        return false
    }

    fun isAudioLocalCopyAvailable(userChatMessage: UserChatMessage): Boolean {
        // Same check as isAttachmentLocalCopyAvailable, applied to the chats/audio location.
        userChatMessage.media?.let {
            it.identifier?.let { identifier ->
                val file = File(
                    getChatAudioLocalPath(
                        identifier,
                        userChatMessage.body ?: identifier,
                    )
                )
                if (file.exists()) {
                    return file.length() == it.size
                }
            }
        }
        return false
    }

    /**
     * Returns (aspect ratio, width, height) as the video is displayed.
     */
    fun getAspectRatioOfVideo(path: String): Triple<Double, Double, Double> {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(path)
        val width =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?.toDoubleOrNull()
        val height =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?.toDoubleOrNull()
        val rotation =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
        retriever.release()

        if (width != null && height != null) {
            // With rotation 90 or 270 the width and height are swapped. A 1920x1080 clip rotated
            // 90 gives (0.5625, 1080.0, 1920.0).
            return if (rotation == "90" || rotation == "270") {
                Triple(height / width, height, width)
            } else {
                Triple(width / height, width, height)
            }
        }
        // Fallback when either dimension is missing or not numeric: a square ratio with zero
        // sizes.
        return Triple(1.0, 0.0, 0.0)
    }

    fun getSupportedVideoMimeType(): List<String> {
        // The MIME strings come in the enum's declaration order. getSupportedImageMimeType does
        // the same for ChatImageType.
        return ChatVideoType.values().map { it.mimeType }
    }

    fun getSupportedImageMimeType(): List<String> {
        return ChatImageType.values().map { it.mimeType }
    }

    /**
     * Only builds a File path, without creating the file, in the public Downloads folder. The name
     * is IMG_<current millis>.<extension of fileName>. Any exception yields null.
     */
    fun getImageFilePathForDownload(fileName: String): File? {
        return try {
            val extentionName = FileUtils.getExtentionName(fileName)
            val downloadDir =
                File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
            downloadDir.mkdirs()
            File(downloadDir, "IMG_${System.currentTimeMillis()}.${extentionName}")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same as getImageFilePathForDownload with the prefix VIDEO_.
     */
    fun getVideoFilePathForDownload(fileName: String): File? {
        return try {
            val extentionName = FileUtils.getExtentionName(fileName)
            val downloadDir =
                File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
            downloadDir.mkdirs()
            File(downloadDir, "VIDEO_${System.currentTimeMillis()}.${extentionName}")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same as getImageFilePathForDownload with the prefix AUDIO_.
     */
    fun getAudioFilePathForDownload(fileName: String): File? {
        return try {
            val extentionName = FileUtils.getExtentionName(fileName)
            val downloadDir =
                File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
            downloadDir.mkdirs()
            File(downloadDir, "AUDIO_${System.currentTimeMillis()}.${extentionName}")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same as getImageFilePathForDownload with the prefix FILE_.
     */
    fun getFileFilePathForDownload(fileName: String): File? {
        return try {
            val extentionName = FileUtils.getExtentionName(fileName)
            val downloadDir =
                File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
            downloadDir.mkdirs()
            File(downloadDir, "FILE_${System.currentTimeMillis()}.${extentionName}")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Gives the localized "today" or "yesterday" string. Any other date is formatted with the
     * caller's pattern in the default locale. The Calendar round trip keeps the same instant.
     */
    fun getChatDate(date: Date, format: String): String {
        val text = if (DateHelper.isToday(date.time)) {
            application.resources.getString(R.string.today)
        } else if (DateHelper.isYesterday(date.time)) {
            application.resources.getString(R.string.yesterday)
        } else {
            val sdf = SimpleDateFormat(format, Locale.getDefault())
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = date.time
            sdf.format(calendar.time)
        }

        return text
    }

    /**
     * Gives the time only for today (for example "03:45 PM"), "yesterday" for yesterday, "dd MMM"
     * within the current year, and "dd MMM yyyy" for older dates.
     */
    fun getChatBriefDate(date: Date): String {
        val text = if (DateHelper.isToday(date.time)) {
            DateHelper.format(date, timeFormat)
        } else if (DateHelper.isYesterday(date.time)) {
            application.resources.getString(R.string.yesterday)
        } else if (DateHelper.isCurrentYear(date.time)) {
            DateHelper.format(date, "dd MMM")
        } else {
            DateHelper.format(date, "dd MMM yyyy")
        }
        return text
    }
}
