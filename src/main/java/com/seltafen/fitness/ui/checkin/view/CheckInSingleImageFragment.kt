/*
 * Shows one check-in photo in a zoomable PhotoView and can save it on request. The PhotoModel
 * argument gives a fileName built from the image type key and an identifier; that name is both the
 * view's transition name and the storage file name used for loading. Glide loads two storage
 * references into the view, and either success or failure resumes the parent pager's postponed
 * enter transition. The parent calls downloadImage on the visible page; after a write-permission
 * check, startDownload saves the view's image on a worker thread and posts the result back to the
 * main thread. imageDownloading keeps saves from overlapping.
 */
package com.seltafen.fitness.ui.checkin.view

import android.Manifest
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.models.PhotoModel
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
 * Request code shared by downloadImage and onRequestPermissionsResult so this fragment recognises
 * its own permission result.
 */
private const val PERMISSION_CODE = 76

class CheckInSingleImageFragment : AbstractCheckInSingleImageFragment(), PermissionCheckerForFragment {

    /**
     * Stays null when arguments are missing or hold another type; fileName then becomes
     * "null_null".
     */
    private var image: PhotoModel? = null

    /**
     * Set by startDownload and cleared only in the main-thread post, so a tap during a save is
     * ignored.
     */
    private var imageDownloading = false
    private var fileName: String = ""
    /**
     * Both callbacks return false so Glide still performs its normal handling; starting the parent
     * transition on failure too keeps the enter animation from staying held.
     */
    private val glideRequestListener = object : RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                parentFragment?.startPostponedEnterTransition()
            }
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                parentFragment?.startPostponedEnterTransition()
            }
            return false
        }
    }

    private val writePermission by lazy { Manifest.permission.WRITE_EXTERNAL_STORAGE }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        getBundleArguments()
        // The photoData identifier wins when present: with type key "front" and photoData
        // identifier "a1", fileName is "front_a1"; without it, image.identifier is used.
        val id = if (image?.photoData?.identifier != null) image?.photoData?.identifier else image?.identifier
        fileName = "${image?.imageType?.key}_$id"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The parent's shared-element callback maps its first name onto this view, so this
            // per-photo name ties the animation to the right image.
            requireView().findViewById<PhotoView>(R.id.iv_progress_single).transitionName = fileName
        }
        setImage()
    }


    /**
     * Starts the save only when permission is now held and nothing is saving; any other outcome,
     * including a save already running, shows the failed-permission toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CODE) {
            if (isPermissionGranted(this, writePermission) && !imageDownloading) {
                startDownload()
            } else {
                context?.showShortToast(getString(R.string.failed_permission))
            }
        }
    }

    fun downloadImage() {
        if (imageDownloading) return
        // Passes PERMISSION_CODE, the value onRequestPermissionsResult checks before starting a
        // save.
        checkPermissionAndExecute(this, writePermission, PERMISSION_CODE) {
            startDownload()
        }
    }


    private fun startDownload() {
        imageDownloading = true
        // Loader is shown before the worker starts and hidden only in the posted block.
        requireView().findViewById<ProgressBar>(R.id.iv_loader).visibility = View.VISIBLE
        val photoView = requireView().findViewById<PhotoView>(R.id.iv_progress_single)
        // Bound to the main looper and created before the thread so the result block runs on the
        // UI thread.
        val handler = Handler(requireContext().mainLooper)
        thread {
            // A null URI from ViewUtils.getImageUriFromView is reported as failure.
            val uri = ViewUtils.getImageUriFromView(photoView, true)
            val message = if (uri != null) "Image saved successfully" else "Something went wrong"
            // View and toast updates must run on the main thread; they are skipped if the
            // fragment is detached by then.
            handler.post {
                // The flag is cleared even when the fragment has lost its view, so a later
                // downloadImage is not blocked.
                imageDownloading = false
                view?.findViewById<ProgressBar>(R.id.iv_loader)?.visibility = View.GONE
                if (isAdded) showToast(message)
            }
        }
    }


    private fun getBundleArguments() {
        arguments?.let { args ->
            this.image = args.getParcelable<Parcelable>("bundlePic") as? PhotoModel
        }
    }

    private fun setImage() {
        // The last argument is isFullView: true asks for the larger full-view size, false for the
        // smaller one, so thumbnailRef (true) is the full-view image despite its name.
        val imageRef = ImageReferenceUtils.getDownloadStorageRef(UploadFileSource.CHECK_IN, fileName, false)
        val thumbnailRef = ImageReferenceUtils.getDownloadStorageRef(UploadFileSource.CHECK_IN, fileName, true)
        // Loads the full-view reference as the main request and the smaller reference as the
        // thumbnail request; both share the listener, so whichever finishes first starts the
        // postponed transition.
        Glide.with(requireView().findViewById<PhotoView>(R.id.iv_progress_single)).asBitmap().load(thumbnailRef).thumbnail(
            getRequestBuilder(
                requireView().findViewById<PhotoView>(R.id.iv_progress_single), imageRef
            )
        ).listener(glideRequestListener).into(requireView().findViewById<PhotoView>(R.id.iv_progress_single))
    }

    /**
     * thumbnailUrl receives the smaller imageRef from setImage.
     */
    private fun getRequestBuilder(imageView: ImageView, thumbnailUrl: StorageReference): RequestBuilder<Bitmap> {
        // The smaller request gets the same listener, so it too can start the parent transition.
        return Glide.with(imageView).asBitmap().load(thumbnailUrl).listener(glideRequestListener)
    }


    override fun getLayoutRes(): Int {
        return R.layout.layout_progress_image
    }

    override fun navigationBarColor(): Int {
        return R.color.black
    }

    override fun statusBarColor(): Int {
        return R.color.black
    }


    companion object {
        /**
         * Stores the photo under "bundlePic", the key getBundleArguments reads.
         */
        fun newInstance(pic: PhotoModel): CheckInSingleImageFragment {
            val fragment = CheckInSingleImageFragment()
            val args = Bundle().apply {
                putParcelable("bundlePic", pic)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
