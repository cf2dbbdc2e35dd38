/*
 * Shows a zoomable preview of a chosen profile image and lets the user confirm or discard it.
 * getInstance stores the file name in arguments; onViewCreated reads it back, turns it into a
 * local path through UserProfileUtils and loads it into the PhotoView. Confirming posts
 * UploadProfilePic on FitnessEventBus and pops this fragment, while closing just goes back.
 */
package com.seltafen.fitness.ui.userprofile.editProfile

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.utils.UserProfileUtils
import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractProfileImagePreviewFragment
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.UploadProfilePic
import com.seltafen.fitness.support.extension.loadImageWithAspect
import com.github.chrisbanes.photoview.PhotoView

class ProfileImagePreviewFragment : AbstractProfileImagePreviewFragment() {

    companion object {
        private const val imagePath = "imagePath"
        fun getInstance(fileName: String): ProfileImagePreviewFragment {
            val imageFragment = ProfileImagePreviewFragment()
            val bundle = Bundle()
            bundle.putString(imagePath, fileName)
            imageFragment.arguments = bundle
            return imageFragment
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The name must come from getInstance; arguments without this key make the non-null
        // assertion throw.
        val fileName=requireArguments().getString(imagePath)!!
        val resizePath = UserProfileUtils.getLocalFilePath(fileName)
        showImagePreview(resizePath)

        requireView().findViewById<AppCompatImageView>(R.id.ivSend).setOnClickListener {
            // The event carries the plain file name, not the resolved local path used for the
            // preview.
            FitnessEventBus.postEvent(UploadProfilePic(fileName))
            parentFragmentManager.popBackStack()
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun showImagePreview(destinationPath: String) {
        requireView().findViewById<PhotoView>(R.id.ivImagePreview).loadImageWithAspect(destinationPath)
    }

    override fun getLayoutRes(): Int =
        R.layout.fragment_image_preview

    /**
     * Both system bars are black to match the preview screen.
     */
    override fun statusBarColor(): Int = R.color.black
    override fun navigationBarColor(): Int = R.color.black
}
