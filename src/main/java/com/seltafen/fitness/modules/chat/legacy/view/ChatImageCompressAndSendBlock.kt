/*
 * Coroutine block that compresses a chosen image into chat storage and stores it as the pending
 * image preview. It then either opens the preview screen or sends the image at once. The video and
 * document previews are cleared, so the view model holds only one pending attachment. UI calls
 * switch to the main dispatcher.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.net.Uri

import com.seltafen.fitness.modules.chat.legacy.local.ImagePreview
import com.seltafen.repository.data.MessageType
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.FileUtils

import java.io.File
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * isFromGallery picks between showing the image for review and sending it directly.
 */
internal class ChatImageCompressAndSendBlock(
    private val fragment: AbstractChatPagedFragment,
    private val uri: Uri,
    private val isFromGallery: Boolean
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val id = UUID.randomUUID().toString()

        // One mime type drives both the file extension and the compress format, so the two always
        // agree.
        val mimeType = FileUtils.getMimeType(uri)

        // The random id as file name keeps repeated sends of one image from overwriting each
        // other.
        val outFileName = id + FileUtils.getExtensionType(mimeType)
        // This path is the destination the compressor writes the smaller image to.
        val imagePath = ChatUtils.getChatImagePath(outFileName)

        // Target size passed to the compressor, with quality 80 out of 100.
        val imageCompressionSize = 1920.0f

        // Fails here if the uri cannot be resolved to a file path.
        val imageData =
            ImageCompressionUtil.compressImage(
                File(FileUtils.getPath(uri)!!),
                FileUtils.getBitmapCompressFormat(mimeType),
                imageCompressionSize,
                80,
                imagePath,
            )

        // saves the image preview in the viewModel
        fragment.viewModel.imagePreview =
            ImagePreview(ImageCompressionUtil.encode(uri), MessageType.IMAGE, imageData.file.name, imageData.aspect)

        // clears the videoPreview if any
        fragment.viewModel.attachmentVideoPreview = null

        // clears the attachment if any
        fragment.viewModel.attachmentPreview = null

        // The view calls below must run on the main thread, unlike the compression above.
        withContext(Dispatchers.Main) {
            // The loader is hidden before either branch runs, so it goes away whether the image is
            // previewed or sent.
            fragment.showLoading(false)
            if (isFromGallery) {
                // gallery images are shown in the preview screen first
                fragment.showImagePreview()
            } else {
                // otherwise the image is sent directly
                fragment.viewModel.sendPreviewMessage()
            }
        }
    }
}
