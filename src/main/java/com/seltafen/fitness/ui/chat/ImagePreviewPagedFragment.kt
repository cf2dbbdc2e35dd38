/*
 * Previews an attachment the user has picked before it is sent. Images are drawn into a zoomable
 * view by showImagePreview, and documents get a type icon from showResourcePreview in that same
 * view. Send asks the view model to send the preview and pops this fragment. Close first clears
 * both preview fields on the view model and then goes back.
 */
package com.seltafen.fitness.ui.chat

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.chat.legacy.utils.ChatAttachmentType
import com.seltafen.fitness.modules.chat.legacy.view.AbstractImagePreviewPagedFragment
import com.seltafen.fitness.support.extension.loadImageWithAspect
import com.github.chrisbanes.photoview.PhotoView

class ImagePreviewPagedFragment : AbstractImagePreviewPagedFragment() {

    companion object {
        /**
         * The file extension is the only argument, stored under the "file_type" key.
         */
        fun newInstance(fileExtension: String): ImagePreviewPagedFragment {
            val fragment = ImagePreviewPagedFragment()
            val bundle = Bundle()
            bundle.putString("file_type", fileExtension)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_image_preview

    override fun navigationBarColor(): Int = R.color.black
    override fun statusBarColor(): Int = R.color.black

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.ivSend).setOnClickListener {
            // The message is sent before the pop, while viewModel is still reachable from this
            // fragment.
            viewModel.sendPreviewMessage()
            parentFragmentManager.popBackStack()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            // Both previews are cleared so a discarded attachment is not kept in the view model
            // after closing.
            viewModel.imagePreview = null
            viewModel.attachmentPreview = null
            activity?.onBackPressed()
        }
    }

    override fun showImagePreview(destinationPath: String) {
        requireView().findViewById<PhotoView>(R.id.ivImagePreview)
            .loadImageWithAspect(destinationPath)
    }

    override fun showResourcePreview(type: ChatAttachmentType) {
        // Each presentation format shares one icon across its old and new extensions, for example
        // XLSX gets the XLS icon. Any type not listed, including plain documents, falls back to
        // the doc icon.
        val resource = when (type) {
            ChatAttachmentType.PDF -> R.drawable.ic_attachment_pdf
            ChatAttachmentType.PPT, ChatAttachmentType.PPTX -> R.drawable.ic_attachment_ppt
            ChatAttachmentType.XLS, ChatAttachmentType.XLSX -> R.drawable.ic_attachment_xls
            else -> R.drawable.ic_attachment_doc
        }

        requireView().findViewById<PhotoView>(R.id.ivImagePreview)
            .setImageResource(resource)
    }
}
