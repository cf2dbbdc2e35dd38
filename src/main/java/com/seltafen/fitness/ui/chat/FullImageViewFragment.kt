/*
 * Shows one chat image full screen and lets the user save the original to device storage. The
 * bundle written by newInstance gives onViewCreated a base URL and identifier, which become two
 * storage references: one is loaded into the zoomable view with the other as its thumbnail, and
 * that same one is kept in storageReference for downloading. The download button runs
 * downloadImage, which asks for write permission and then calls startDownload. The
 * imageDownloading flag is set when a download starts and cleared by its success or failure
 * listener. Attaching and detaching hide and restore the bottom navigation of the hosting
 * HomeActivity.
 */
package com.seltafen.fitness.ui.chat

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.glide.* // GlideApp is made by Glide's annotation processor (kapt)
import com.seltafen.fitness.support.glide.LocalStorageFile
import com.seltafen.fitness.support.utils.PermissionCheckerForFragment
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.ui.core.PlainFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.storage.StorageReference
import java.io.File

class FullImageViewFragment : PlainFragment(), PermissionCheckerForFragment {

    /**
     * Request code matched in onRequestPermissionsResult so that only the result of this
     * fragment's write-permission request starts a download.
     */
    private val PERMISSION_CODE = 3461
    /**
     * Bundle keys are instance fields rather than constants, so newInstance reads them from the
     * new fragment before filling its bundle.
     */
    private val imageBaseUrl = "imageBaseUrl"
    private val imageIdentifier = "imageIdentifier"
    private val aspectRatio = "aspectRatio"
    private val secondsInMillis = "timeInMillis"

    /**
     * True from the start of startDownload until its success or failure listener runs; both
     * downloadImage and the permission result check it, so a second tap during a download does
     * nothing.
     */
    private var imageDownloading = false
    private val writePermission: String by lazy {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    }

    /**
     * Set in onViewCreated and reused by startDownload; if it is still null there, an error toast
     * is shown and nothing is downloaded.
     */
    private var storageReference: StorageReference? = null

    companion object {
        fun newInstance(
            basePath: String,
            fileName: String,
            aspect: Float,
            timeInMillis: Long
        ): FullImageViewFragment {
            val fragment = FullImageViewFragment()
            val bundle = Bundle()
            bundle.putString(fragment.imageBaseUrl, basePath)
            bundle.putString(fragment.imageIdentifier, fileName)
            bundle.putFloat(fragment.aspectRatio, aspect)
            bundle.putLong(fragment.secondsInMillis, timeInMillis)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_full_imageview

    override fun navigationBarColor(): Int = R.color.black
    override fun statusBarColor(): Int = R.color.black

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty string rather than null, so both values can go
        // straight into the ChatUtils calls.
        val baseUrl = requireArguments().getString(imageBaseUrl, "")
        val identifier = requireArguments().getString(imageIdentifier, "")

        val chatImagePath = ChatUtils.getChatImagePath(identifier)
        // The reference built with true is both displayed full size and downloaded later; the one
        // built with false only feeds the thumbnail request.
        storageReference =
            ChatUtils.getDownloadStorageRef(identifier, true, UploadFileSource.CHAT, baseUrl)
        val thumbnailStorageRef =
            ChatUtils.getDownloadStorageRef(identifier, false, UploadFileSource.CHAT, baseUrl)
        // The non-original reference is loaded as a thumbnail while the full image loads
        GlideApp.with(requireView().findViewById<PhotoView>(R.id.ivFullImage)).asBitmap()
            .load(LocalStorageFile(chatImagePath, storageReference!!))
            .thumbnail(
                GlideApp.with(requireContext()).asBitmap()
                    .load(LocalStorageFile(chatImagePath, thumbnailStorageRef))
            )
            .into(requireView().findViewById<PhotoView>(R.id.ivFullImage))
        // Hidden at once because image loading does not use it; only startDownload shows it again.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivDownload).setOnClickListener {
            downloadImage()
        }
    }

    /**
     * The cast requires HomeActivity as host and throws for any other activity; onDetach restores
     * what is hidden here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    override fun onDetach() {
        super.onDetach()
        (activity as HomeActivity).showBottomNavigation()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CODE) {
            // Downloads only if permission is now held and no download is running; any other
            // outcome shows the permission-failed toast.
            if (isPermissionGranted(this, writePermission) && !imageDownloading) {
                startDownload()
            } else {
                context?.showShortToast(getString(R.string.failed_permission))
            }
        }
    }

    fun downloadImage() {
        if (!imageDownloading) {
            // Passes startDownload as the action to run under the write permission, with
            // PERMISSION_CODE so a prompt's answer is recognised in onRequestPermissionsResult.
            checkPermissionAndExecute(this, writePermission, PERMISSION_CODE, ::startDownload)
        }
    }

    private fun startDownload() {
        if (storageReference != null) {
            imageDownloading = true
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // The saved file takes the storage object's own name, so saving the same image twice
            // gives the same target path.
            val imageName = storageReference!!.name
            val file = ChatUtils.getImageFilePathForDownload(imageName) as File
            // The listeners use view?. and activity?. because the fragment may be detached or its
            // view destroyed by the time the download finishes.
            storageReference!!.getFile(file).addOnSuccessListener {
                imageDownloading = false
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                activity?.let {
                    showToast(it.getString(R.string.saved_successfully))
                    // Hands the saved path to the media scanner after the success toast.
                    ViewUtils.scanFileThroughMediaScanner(it, listOf(file.path).toTypedArray())
                }
            }.addOnFailureListener {
                imageDownloading = false
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                activity?.let { showToast(it.getString(R.string.something_went_wrong)) }
            }
        } else showToast(getString(R.string.something_went_wrong))
    }
}
