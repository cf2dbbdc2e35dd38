/*
 * Shows one check-in photo full screen in a zoomable PhotoView and lets the user save it to the
 * device. viewInitialization reads the file name from the arguments set by newInstance, sets it as
 * the view's transition name, then has Glide load the full image with a second request as its
 * thumbnail. Both requests share one listener that starts the parent fragment's postponed enter
 * transition when a load finishes or fails. Saving passes a write-permission check, runs on a
 * worker thread and reports back on the main thread, while imageDownloading stops a second save
 * from starting during one.
 */
package com.seltafen.fitness.ui.checkin.view

import android.Manifest
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.view.AbstractCheckInSingleImageFragment
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.PermissionCheckerForFragment
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.support.utils.ViewUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.storage.StorageReference
import kotlin.concurrent.thread

/**
 * Ties the permission result in onRequestPermissionsResult back to the request made in
 * downloadImage.
 */
private const val PERMISSION_CODE = 76

class EditCheckInSingleImageFragment : AbstractCheckInSingleImageFragment(),
    PermissionCheckerForFragment {
    /**
     * True from the start of startDownload until its main-thread callback runs. Both entry points
     * check it, so taps or permission results during a save start nothing new.
     */
    internal var imageDownloading = false
    private var fileName = ""
    private val writePermission by lazy { Manifest.permission.WRITE_EXTERNAL_STORAGE }

    override fun getLayoutRes(): Int = R.layout.fragment_edit_checkin_preview

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            activity?.onBackPressed()
        }
        // Must run before setImage, which builds both storage references from fileName.
        fileName = getBundleArguments()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val imageView = requireView().findViewById<PhotoView>(R.id.iv_progress_single)
            // Uses the file name as the transition name, so a shared-element transition with the
            // same name can land on this view. Skipped below Lollipop, where the property does not
            // exist.
            imageView.transitionName = fileName
        }
        setImage()
    }

    override fun statusBarColor(): Int = R.color.black
    override fun navigationBarColor(): Int = R.color.black

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CODE) {
            // A grant only starts a save when none is already running.
            if (isPermissionGranted(this, writePermission) && !imageDownloading) {
                startDownload()
            } else {
                context?.showShortToast(getString(R.string.failed_permission))
            }
        }
    }

    /**
     * Start download the image once the write permission is granted
     */
    fun downloadImage() {
        if (!imageDownloading) {
            // The lambda runs at once if the permission is already held. Otherwise the system
            // prompt answers through onRequestPermissionsResult with PERMISSION_CODE.
            checkPermissionAndExecute(
                this,
                writePermission,
                PERMISSION_CODE
            ) {
                startDownload()
            }
        }
    }

    private fun startDownload() {
        imageDownloading = true
        val progressView = requireView().findViewById<ProgressBar>(R.id.iv_loader)
        progressView.visibility = View.VISIBLE

        val photoView = requireView().findViewById<PhotoView>(R.id.iv_progress_single)
        // Bound to the main looper so the worker thread can hand its finishing work back to the UI
        // thread.
        val mainHandler = Handler(requireContext().mainLooper)

        //Start image save background thread
        thread {
            // Runs off the main thread. A non-null result counts as saved and null counts as a
            // failure.
            val isImageSaved = ViewUtils.getImageUriFromView(
                photoView,
                true
            )

            val toastString: String = if (isImageSaved != null) {
                "Image saved successfully"
            } else {
                "Something went wrong"
            }

            //Post action on imageSave end
            mainHandler.post {
                // Cleared before the view check, so the flag resets even when the view is gone.
                imageDownloading = false
                // The view can be destroyed while the thread runs. In that case the loader and the
                // toast are skipped.
                val rootView = view ?: return@post
                rootView.findViewById<ProgressBar>(R.id.iv_loader).visibility = View.GONE
                showToast(toastString)
            }
        }
    }

    private fun getBundleArguments(): String {
        arguments.let { it1 ->
            it1?.let {
                // Throws if arguments exist without a "bundlePic" string. If arguments are null,
                // fileName keeps its current value.
                fileName = it.getString("bundlePic")!!
            }
        }
        return fileName
    }

    private fun setImage(): Unit {
        // The reference built with false feeds the thumbnail request, and the one built with true
        // feeds the full request.
        val thumbnailUrl = ImageReferenceUtils.getDownloadStorageRef(
            UploadFileSource.CHECK_IN, fileName, false
        )

        val imageUrl = ImageReferenceUtils.getDownloadStorageRef(
            UploadFileSource.CHECK_IN, fileName, true
        )

        val fullRequest = Glide.with(requireView().findViewById<PhotoView>(R.id.iv_progress_single))
            .asBitmap()
            .load(imageUrl)
        val thumbRequest: RequestBuilder<Bitmap> =
            getRequestBuilder(requireView().findViewById<PhotoView>(R.id.iv_progress_single), thumbnailUrl)

        // Glide shows the thumbnail result until the full bitmap arrives, both in the same
        // PhotoView.
        fullRequest
            .thumbnail(thumbRequest)
            .listener(glideRequestListener)
            .into(requireView().findViewById<PhotoView>(R.id.iv_progress_single))
    }

    /**
     * Attached to both requests, so the postponed transition starts on the first result, loaded or
     * failed. A failed image therefore does not leave the transition waiting.
     */
    private val glideRequestListener = object : RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap?>?,
            isFirstResource: Boolean
        ): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                parentFragment?.startPostponedEnterTransition()
            }
            // Returning false lets Glide go on with its own error handling for the target.
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                parentFragment?.startPostponedEnterTransition()
            }
            // Returning false lets Glide still put the bitmap into the PhotoView.
            return false
        }

    }

    private fun getRequestBuilder(imageView: ImageView, thumbnailUrl: StorageReference): RequestBuilder<Bitmap> {
        return Glide.with(imageView)
            .asBitmap()
            .load(thumbnailUrl)
            .listener(glideRequestListener)
    }

    companion object {
        /**
         * Stores pic under "bundlePic", the key that getBundleArguments reads back.
         */
        fun newInstance(pic: String): EditCheckInSingleImageFragment {
            val fragment = EditCheckInSingleImageFragment()
            val bundle = Bundle()
            bundle.putString("bundlePic", pic)
            fragment.arguments = bundle
            return fragment
        }
    }
}
