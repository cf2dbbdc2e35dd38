/*
 * Runs as a coroutine block that checks a picked document, copies it into local chat storage and
 * opens the preview screen for it. The name taken from the uri decides whether the type is
 * allowed. The copied bytes are then measured against the fragment's size limit. If the file is
 * rejected, a toast is shown on the main dispatcher. If it is accepted, the block sets the
 * attachment preview in the shared view model and clears the image and video previews.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.net.Uri
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.chat.legacy.local.AttachmentPreview
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.ui.chat.ImagePreviewPagedFragment
import com.seltafen.fitness.ui.core.BaseActivity
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares a picked document as the pending attachment preview: only the allowed document types
 * within the size limit are kept, copied under a random identifier and shown for review.
 */
internal class ChatAttachmentCheckAndSendBlock(
    val fragment: AbstractChatPagedFragment,
    private val uri: Uri
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only the part after the last separator is kept, so a path like docs/report.pdf becomes
        // report.pdf.
        val fileName = FileUtils.getFileDetailFromUri(fragment.requireContext(), uri)?.first
            ?.substringAfterLast(File.separatorChar) ?: ""
        if (!fragment.hasValidExtension(fileName)) {
            // The toast gets this block as its parent so it can reach the fragment, and returning
            // here skips the copy.
            withContext(Dispatchers.Main, ChatAttachmentWrongFileToast(this))
            return
        }

        val extension = FileUtils.getExtentionName(fileName)
        // The extension is joined to a random UUID with a dot, so picking the same file twice
        // never reuses a local name.
        val identifier = UUID.randomUUID().toString() + "." + extension
        val localFile = File(ChatUtils.getChatAttachmentLocalPath(identifier, fileName))
        // The use block closes the output stream even if the copy throws, and the size check below
        // measures what was actually written.
        FileOutputStream(localFile).use { out ->
            fragment.requireContext().contentResolver.openInputStream(uri)?.copyTo(out)
        }

        // The limit is in megabytes of 1024 * 1000 bytes, as for videos.
        if (localFile.length() / (1024.0 * 1000.0) > fragment.maxAttachmentSize) {
            // The toast runs before the copy is deleted, and both happen before any preview state
            // changes.
            withContext(Dispatchers.Main, ChatAttachmentSizeExceededToast(this))
            FileUtils.deleteFile(localFile)
            return
        }

        // fileSize is the copied length in raw bytes, not the scaled figure used in the check.
        fragment.viewModel.attachmentPreview =
            AttachmentPreview(fileName = fileName, fileIdentifier = identifier, fileSize = localFile.length())
        // Clearing the other preview kinds leaves this document as the only pending attachment.
        fragment.viewModel.imagePreview = null
        fragment.viewModel.attachmentVideoPreview = null

        withContext(Dispatchers.Main) {
            // The preview screen is not opened after the fragment's state has been saved, but the
            // view model preview stays set either way.
            if (!fragment.isStateSaved) {
                // The extension is passed so the preview screen receives the document's kind.
                fragment.startFragment(
                    fragment.requireActivity() as BaseActivity<*>,
                    R.id.fl_content,
                    ImagePreviewPagedFragment.newInstance(extension),
                    true,
                    false,
                    true
                )
            }
        }
    }
}
