/*
 * Base fragment for previewing a chat attachment. When its view is created, it reads a
 * file-extension argument once. If an extension is present, it maps it to an attachment type for a
 * subclass's resource preview; otherwise it shows the compressed image kept in the view model.
 * Subclasses supply both preview renderers.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.os.Bundle
import android.view.View
import com.seltafen.fitness.modules.chat.legacy.utils.ChatAttachmentType
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.core.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractImagePreviewPagedFragment : BaseFragment<BaseViewModel>() {
    /**
     * Koin's sharedViewModel scopes this to the host activity, so an image set by another screen
     * of that activity is visible here.
     */
    override val viewModel: ChatPagedFragmentViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkArgumentAndSetPreview()
    }

    private fun checkArgumentAndSetPreview() {
        // A missing key yields the empty default, which, like null arguments, selects the image
        // branch.
        val fileExtension = arguments?.getString(fileType, "")
        // The arguments are cleared after reading, so a later recreation of this fragment's view
        // falls through to the image preview instead of repeating the resource preview.
        arguments?.clear()
        if (!fileExtension.isNullOrEmpty()) {
            showResourcePreview(getExtensionType(fileExtension))
        } else {
            // If the view model holds no image, nothing is shown.
            viewModel.imagePreview?.let {
                showImagePreview(ChatUtils.getChatImagePath(it.compressedFileName))
            }
        }
    }

    // Matches the extension (dot ignored, case-insensitive) against known attachment types, falling back to DOC
    private fun getExtensionType(extension: String): ChatAttachmentType = ChatAttachmentType
            .values()
            .firstOrNull { it.extension.equals(extension.replace(".", ""), true) }
            ?: ChatAttachmentType.DOC

    abstract fun showResourcePreview(type: ChatAttachmentType)

    abstract fun showImagePreview(destinationPath: String)


}

/**
 * Argument key for the attachment extension; the value may include a leading dot.
 */
const val fileType = "file_type"
