/*
 * Drives a photo-capture screen on the legacy android.hardware.Camera API. It opens the camera for
 * the current facing, wraps it in a CameraPreview, and lets the user toggle flash and facing.
 * Captured bytes go to the CameraViewModel, mirrored first for the front camera. Callers must run
 * checkCameraHardware, then setPreviewDisplay, then startPreview; switchCamera and onStop release
 * the camera, and only a new checkCameraHardware call opens one again. savePhotosToFiles crops
 * each clicked front, side or back image into a file keyed by uuid, returns the paths in a
 * CameraResponse with RESULT_OK and finishes.
 */
package com.seltafen.fitness.modules.progress.view.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.view.View
import com.seltafen.fitness.modules.progress.model.CamMeasurement
import com.seltafen.fitness.modules.progress.model.CameraPicture
import com.seltafen.fitness.modules.progress.model.CameraResponse
import com.seltafen.fitness.modules.progress.utils.ProgressCameraManager
import com.seltafen.fitness.modules.progress.viewmodel.CameraViewModel
import com.seltafen.fitness.support.extension.cropImage
import com.seltafen.fitness.support.extension.mirrorHorizontal
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.utils.PermissionCheckerForActivity
import com.seltafen.fitness.ui.CameraPreview
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import java.io.File
import java.util.UUID

abstract class AbstractCameraActivity : BaseScopeActivity<CameraViewModel>(), PermissionCheckerForActivity {


    /**
     * Injected lazily by Koin and shared with subclasses through the BaseScopeActivity contract.
     */
    override val viewModel: CameraViewModel by viewModel()

    /**
     * Null when no camera was opened, when Camera.open failed, or after onStop.
     */
    private var mCamera: Camera? = null
    /**
     * Built only in checkCameraHardware, and only when a camera was actually opened.
     */
    internal var mPreview: CameraPreview? = null

    /**
     * Read by getCameraInstance and updateImageCollection, so flipping it changes both which
     * camera opens next and whether saved bytes are mirrored.
     */
    private var currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK

    protected var currentTime = 0

    /**
     * One slot per CameraPicture constant; savePhotosToFiles compares each array index with
     * CameraPicture values, so the arrays are indexed by those values.
     */
    protected val SCREEN_COUNT = CameraPicture.values().size
    protected var clickedEntries = BooleanArray(SCREEN_COUNT)
    protected var skippedEntries = BooleanArray(SCREEN_COUNT)
    protected var gridVisible = true
    /**
     * Shared name base for every picture in this session; getOutputMediaFile combines it with the
     * screen index.
     */
    protected var uuid = UUID.randomUUID().toString() + ".jpg"

    protected val cameraPermission: String by lazy { Manifest.permission.CAMERA }
    protected val readExternalStoragePermission: String by lazy { Manifest.permission.READ_EXTERNAL_STORAGE }
    protected val writeExternalStorage: String by lazy { Manifest.permission.WRITE_EXTERNAL_STORAGE }

    private var isFlashOn = false

    /**
     * Immersive plus fullscreen hides the status bar; it is applied once in onCreate.
     */
    private val flags: Int by lazy {
        View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hide the status bar in immersive mode.
        window.decorView.systemUiVisibility = flags
    }


    protected fun startPreview() {
        try {
            // A failing startPreview is reported with a toast instead of propagating.
            mCamera?.startPreview()
        } catch (e: Exception) {
            showShortToast(getString(R.string.toast_update_failure))
        }
    }

    /**
     * Releasing does not clear mCamera, so onStop nulls it itself afterwards.
     */
    protected fun stopPreview(release: Boolean = false) {
        mCamera?.stopPreview()
        if (release) {
            mCamera?.release() //release the camera for other applications
        }
    }


    /**
     * Despite the name this toggles the flash: it stops the preview, flips isFlashOn, writes the
     * new mode only if the parameters report a flash mode, reapplies them and restarts the
     * preview. From false it becomes true with FLASH_MODE_ON. Without flash hardware the state is
     * returned unchanged.
     */
    protected fun isFlashTurnedOn(): Boolean {
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            stopPreview()

            val parameters = mCamera?.parameters

            if (isFlashOn) {
                isFlashOn = false
                if (parameters?.flashMode != null) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                }
            } else {
                isFlashOn = true
                if (parameters?.flashMode != null) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
                }
            }

            // Camera parameters are a copy, so the change takes effect only when assigned back.
            mCamera?.parameters = parameters
            startPreview()

        } else {
            showShortToast("Device has no flash light.")
        }

        return isFlashOn
    }


    fun takePicture() {
        // Only the JPEG callback is supplied, so mPicture receives the JPEG data; with no open
        // camera nothing happens.
        mCamera?.takePicture(null, null, mPicture)
    }

    abstract fun enableDisableCTA(enable: Boolean = true)


    protected fun switchCamera() {

        // The current camera must be released before the other facing can be opened.
        stopPreview(true)

        // toggle the camera id
        currentCameraId =
            if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
                Camera.CameraInfo.CAMERA_FACING_FRONT
            else
                Camera.CameraInfo.CAMERA_FACING_BACK

    }

    // Check if this context has a camera
    protected fun checkCameraHardware(): Boolean {

        // Returns true whenever the device has any camera, even if opening failed, leaving mCamera
        // and mPreview null.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // this device has a camera

            // Create an instance of Camera
            mCamera = getCameraInstance()

            // Create our Preview view
            mPreview = mCamera?.let {
                CameraPreview(this, it, currentCameraId)
            }

            return true

        } else {
            // no camera on this device
            return false
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    private fun getCameraInstance(): Camera? {

        // Camera.open throws when the camera is busy or absent, and that is turned into null here.
        return try {
            // Open camera from cameraID provided
            Camera.open(currentCameraId) // attempt to get a Camera instance
        } catch (e: Exception) {
            null // Camera is not available (in use or does not exist)
        }
    }

    /**
     * Yields null when no camera is open, otherwise Unit after attaching the preview's surface
     * holder.
     */
    protected fun setPreviewDisplay(): Unit? {
        return mCamera?.setPreviewDisplay(mPreview?.holder)
    }

    override fun onStop() {
        super.onStop()

        // release the camera as soon as the activity stops
        stopPreview(true)
        // Nulling makes later preview, flash and capture calls no-ops until a camera is reopened.
        mCamera = null
    }


    /**
     * Subclasses supply the callback that receives the bytes captured by takePicture.
     */
    abstract val mPicture: Camera.PictureCallback


    /**
     * Logs and returns null when the manager cannot create the output file, so the caller skips
     * that picture.
     */
    private fun getCheckInFile(screenType: Int): File? {
        val pictureFile: File? =
            ProgressCameraManager.getOutputMediaFile(uuid, screenType, applicationContext)

        if (pictureFile == null) {
            Timber.d("Error creating media file, check storage permissions")
            return null
        }
        return pictureFile
    }


    protected fun updateImageCollection(
        data: ByteArray?,
        currentCameraItem: Int,
        fromCrop: Boolean = false
    ) {
        // The choice uses currentCameraId at save time, so a switch between capture and this call
        // changes whether bytes are mirrored.
        val imageData: ByteArray? = if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            data?.mirrorHorizontal()
        } else {
            data
        }
        viewModel.updateImageCollection(imageData, currentCameraItem, fromCrop)
    }


    /**
     * For every clicked index it creates an output file and crops the matching view-model URI into
     * it. The three branches differ only in the URI and the response field they fill. Unclicked or
     * unmatched indices are ignored, and their paths stay null.
     */
    protected fun savePhotosToFiles(measurement: CamMeasurement) {
        val bundle = Bundle()
        val response = CameraResponse(uuid)

        for (index in clickedEntries.indices) {

            if (clickedEntries[index]) {

                if (index == CameraPicture.FRONT_PIC.value) {

                    val file = getCheckInFile(index)

                    file?.let {
                        var imageFile: File? = null

                        // When cameraImageSource marks this index true, cropImage receives an
                        // extra true argument; otherwise its default is used.
                        if (viewModel.cameraImageSource[index] == true) {
                            imageFile = viewModel.cameraFrontPicUriLiveData.value?.let {
                                // The crop offset is reqX minus feedX; with reqX 300 and feedX 100
                                // the crop starts at 200, and reqHeight is passed as the height.
                                it.cropImage(
                                    file,
                                    measurement.reqX - measurement.feedX,
                                    measurement.reqHeight,
                                    true
                                )
                            }
                        } else {
                            imageFile = viewModel.cameraFrontPicUriLiveData.value?.let {
                                it.cropImage(
                                    file,
                                    measurement.reqX - measurement.feedX,
                                    measurement.reqHeight
                                )
                            }

                        }
                        // Stays null if the URI LiveData holds no value or the crop yields no
                        // file.
                        response.frontFilePath = imageFile?.path
                    }

                } else if (index == CameraPicture.SIDE_PIC.value) {

                    val file = getCheckInFile(index)

                    file?.let {
                        var imageFile: File? = null

                        if (viewModel.cameraImageSource[index] == true) {


                            imageFile = viewModel.cameraSidePicUriLiveData.value?.let {
                                it.cropImage(
                                    file,
                                    measurement.reqX - measurement.feedX,
                                    measurement.reqHeight,
                                    true
                                )
                            }
                        } else {

                            imageFile = viewModel.cameraSidePicUriLiveData.value?.let {
                                it.cropImage(
                                    file,
                                    measurement.reqX - measurement.feedX,
                                    measurement.reqHeight
                                )
                            }
                        }
                        response.sideFilePath = imageFile?.path
                    }

                } else if (index == CameraPicture.BACK_PIC.value) {
                    val file = getCheckInFile(index)

                    file?.let {

                        var imageFile: File? = null

                        if (viewModel.cameraImageSource[index] == true) {

                            imageFile = viewModel.cameraBackPicUriLiveData.value?.let {
                                it.cropImage(
                                    file,
                                    measurement.reqX - measurement.feedX,
                                    measurement.reqHeight,
                                    true
                                )
                            }
                        } else {

                            imageFile = viewModel.cameraBackPicUriLiveData.value?.let {
                                it.cropImage(
                                    file,
                                    measurement.reqX - measurement.feedX,
                                    measurement.reqHeight
                                )
                            }
                        }

                        response.backFilePath = imageFile?.path
                    }
                }
            }

        }

        // The caller must read the Parcelable under "cameraResponse" inside the bundle stored as
        // the "data" extra.
        bundle.putParcelable(
            "cameraResponse",
            response
        )
        this.setResult(Activity.RESULT_OK, Intent().putExtra("data", bundle))
        this.finish()
    }


    /**
     * Computes nothing itself and returns the measurement already held by the view model.
     */
    protected fun computeAndSetFrame(): CamMeasurement {
        return viewModel.camMeasurement
    }


}
