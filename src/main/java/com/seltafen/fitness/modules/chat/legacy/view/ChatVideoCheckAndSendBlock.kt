/*
 * Coroutine block that copies a picked or recorded video into chat storage, checks its length and
 * size, builds a thumbnail and stores a video preview in the shared view model. The uri's file
 * details give the name and byte size. MediaMetadataRetriever reads the duration and first frame
 * from the local copy. Any rejection shows a toast on the main dispatcher and deletes the copy. On
 * success the image and document previews are cleared, then the video is either shown for review
 * or sent straight away.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import com.seltafen.fitness.modules.chat.legacy.local.VideoPreview
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.ui.R
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares a picked or recorded video as the pending attachment preview, rejecting it if too long
 * or too large.
 */
internal class ChatVideoCheckAndSendBlock(
    val fragment: AbstractChatPagedFragment,
    private val videoUri: Uri,
    private val fromGallery: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // fileName is a bare random UUID, and the extension is added further down.
        val fileName = UUID.randomUUID().toString()
        // The pair holds a name and a byte size, and a size of -1 is treated below as unknown.
        val fileDetail = FileUtils.getFileDetailFromUri(fragment.requireContext(), videoUri)
        var underSizedVideo = true
        // Size is only checked for non-gallery videos with a known length; otherwise the video
        // counts as under-sized.
        if (!fromGallery && fileDetail != null && fileDetail.second != -1L) {
            // size limit is checked in units of 1024 * 1000 bytes
            val videoSize = (fileDetail.second / (1024.0 * 1000.0))
            // For example, 15,360,000 bytes is 15.0 units and passes a limit of 15.
            underSizedVideo = videoSize <= fragment.maxVideoAttachmentSize
        }

        // The extension comes from the original name when file details exist.
        var ext = FileUtils.getExtensionFromUri(Uri.parse(fileDetail?.first))
        // A missing dot is added, so both mp4 and .mp4 end up as .mp4.
        if (!ext.contains(".")) ext = ".$ext"
        val newVideoFilePath = fileName + ext
        // The uri's original path wins, and the generated name is used only when there are no
        // details.
        val videoPath = newVideoFilePath.let {
            fileDetail?.first ?: it
        }
        // ChatUtils receives both the generated name and the source path and returns where the
        // copy is written.
        val chatVideoLocalPath = ChatUtils.getChatVideoLocalPath(newVideoFilePath, videoPath)

        val tempFile: File = File(chatVideoLocalPath)
        // The copy exists before any check, which is why every rejection path below deletes it.
        FileOutputStream(tempFile).use { out ->
            fragment.requireContext().contentResolver.openInputStream(videoUri)?.copyTo(out)
        }

        val retriever = MediaMetadataRetriever()
        // Metadata is read from the local copy, not from the uri.
        retriever.setDataSource(tempFile.path)
        // When this is null, the duration check is skipped and the preview duration becomes 0.
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        duration?.let {
            // Duration metadata is in milliseconds and truncated to whole seconds, with one second
            // of slack: a 61500 ms clip is 61 s and passes a 60 s limit.
            if (((duration.toIntOrNull() ?: 0) / 1000).toDouble() > fragment.maxVideoAttachmentDuration + 1) {
                // The toast receives the raw millisecond string and converts it to seconds itself.
                withContext(
                    Dispatchers.Main,
                    ChatVideoDurationExceededToast(this, duration, tempFile)
                )

                // The copied file is deleted on rejection so no local copy is left behind.
                FileUtils.deleteFile(tempFile)
                return
            }
        }
        // The size check runs only after the duration check, so an over-long clip gets the
        // duration message even when it is also too large.
        if (!underSizedVideo) {
            // The order matches the duration path: the toast is shown first, then the copy is
            // deleted.
            withContext(Dispatchers.Main, ChatVideoSizeExceededToast(this))

            FileUtils.deleteFile(tempFile)
            return
        }


        // The preview's name is the original path when it is known, while the fileIdentifier below
        // is always the generated name.
        val videoMessageId = fileDetail?.first ?: fileName + ext
        // -1 is stored when the uri gave no size.
        val fileSize = fileDetail?.second ?: -1L

        // Falls back from the first frame to a mini thumbnail, then to a placeholder image, so the
        // preview always has a thumbnail.
        var frameBitmap = retriever.getFrameAtTime(0)

        if (frameBitmap == null) {
            // The thumbnail fallback is tried only when frame 0 gives no bitmap.
            frameBitmap = ThumbnailUtils.createVideoThumbnail(tempFile.path, MediaStore.Images.Thumbnails.MINI_KIND)
        }

        val nonNullFrameBitmap = frameBitmap ?: BitmapFactory.decodeResource(
            fragment.resources,
            R.drawable.ic_placeholder_big
        )

        // The placeholder's size is not used; with no frame, the aspect ratio comes from the video
        // file itself.
        val thumbnailPair = frameBitmap?.let {
            // The first value is width divided by height, so a 1920 by 1080 frame gives about
            // 1.78.
            Triple(
                it.width.toDouble() / it.height.toDouble(),
                it.width.toDouble(),
                it.height.toDouble()
            )
        } ?: ChatUtils.getAspectRatioOfVideo(chatVideoLocalPath)

        // The thumbnail is always encoded from a bitmap, even if that bitmap is the placeholder.
        fragment.viewModel.attachmentVideoPreview = VideoPreview(
            fileName = videoMessageId,
            fileIdentifier = fileName + ext,
            fileSize = fileSize,
            thumbnail = ImageCompressionUtil.encode(nonNullFrameBitmap),
            aspectRatio = thumbnailPair.first.toFloat(),
            width = thumbnailPair.second.toFloat(),
            height = thumbnailPair.third.toFloat(),
            duration = duration?.let { (it.toInt() / 1000) } ?: 0
        )

        // Clearing the other preview kinds leaves the video as the only pending attachment.
        fragment.viewModel.imagePreview = null
        fragment.viewModel.attachmentPreview = null
        // Gallery videos are shown for review first, while recorded ones are sent at once.
        if (fromGallery) {
            // The preview receives the local copy's path, not the source uri.
            fragment.showVideoPreview(chatVideoLocalPath)
        } else {
            fragment.viewModel.sendPreviewMessage()
        }
    }
}
