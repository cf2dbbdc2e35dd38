package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import android.util.TypedValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.progress.model.CamMeasurement
import com.seltafen.fitness.modules.progress.model.CameraPicture
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import kotlin.math.roundToInt

class CameraViewModel(val app : Application) :
    BaseScopeViewModel(app) {
    /**
     * This variable hold camera image source(gallery/camera) against camera position(front/side/back). For gallery value is
     * true and for camera it's false.
     */
    val cameraImageSource = mutableListOf(false, false, false)

    //Variables will hold corresponding image per position.
    private val mutableFrontPicUriLiveData : MutableLiveData<ByteArray> by lazy{ MutableLiveData() }
    private val mutableSidePicUriLiveData : MutableLiveData<ByteArray> by lazy { MutableLiveData() }
    private val mutableBackPicUriLiveData : MutableLiveData<ByteArray> by lazy { MutableLiveData() }

    val cameraFrontPicUriLiveData : LiveData<ByteArray> get() = mutableFrontPicUriLiveData
    val cameraSidePicUriLiveData : LiveData<ByteArray> get() = mutableSidePicUriLiveData
    val cameraBackPicUriLiveData : LiveData<ByteArray> get() = mutableBackPicUriLiveData

    //liveData will hold the visibility state of grid-line in back position camera preview.
    val visibilityBodyGridLineInBackPositionCameraPreview : MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    /**
     * We update visibility grid line on back position camera preview
     */
    fun visibilityBodyGridLineInBackPositionCameraPreview(isVisible: Boolean) {
        visibilityBodyGridLineInBackPositionCameraPreview.value = isVisible
    }

    /**
     * Update image collection with the source of image, user can pick image from gallery or from camera.
     * Using cameraImageSource we maintain the source of image per position.
     */
    fun updateImageCollection(
        data: ByteArray?,
        currentCameraItem: Int,
        fromGallery: Boolean? = null
    ) {

        // A position that matches none of the three values posts nothing, but a non-null
        // fromGallery is still written at that index.
        if (currentCameraItem == CameraPicture.FRONT_PIC.value) {
            // postValue may be called off the main thread; if several posts arrive before
            // dispatch, only the last array is delivered.
            mutableFrontPicUriLiveData.postValue(data)
        } else if (currentCameraItem == CameraPicture.SIDE_PIC.value) {
            mutableSidePicUriLiveData.postValue(data)
        } else if (currentCameraItem == CameraPicture.BACK_PIC.value) {
            mutableBackPicUriLiveData.postValue(data)
        }

        fromGallery?.let {
            // Index must be 0 to 2 or this throws; a null fromGallery leaves the recorded source
            // unchanged.
            cameraImageSource[currentCameraItem] = it
        }
    }

    private var actionBarHeight : Int = 0

    init {
        val tv = TypedValue()
        // If the theme has no actionBarSize, actionBarHeight stays 0 and the whole screen height
        // is used below.
        if (app.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, app.resources.displayMetrics)
        }
    }

    // Preview and crop sizes fitted to the screen area left below the action bar
    val camMeasurement : CamMeasurement by lazy {
        val screenWidth = app.resources.displayMetrics.widthPixels
        // Usable height excludes the action bar and a fixed 130 dimen strip below the preview.
        val screenHeight = app.resources.displayMetrics.heightPixels - actionBarHeight - app.resources.getDimensionPixelSize(R.dimen.dimen_130)
        val aspectRatio = screenWidth.toFloat() / screenHeight
        val x: Float
        val cropX: Float
        val cropWidth: Int
        val cropHeight: Int
        val aspectRatio3By4 = 0.75f
        val aspectRatio2By3 = 2f / 3f
        val targetWidth: Int
        val targetHeight: Int
        // Exact float equality, so screens that are only close to 2:3 fall through to one of the
        // other branches.
        if (aspectRatio == aspectRatio2By3) {
            targetHeight = screenHeight
            targetWidth = (targetHeight * aspectRatio3By4).roundToInt()
            cropWidth = screenWidth
            cropHeight = targetHeight
            cropX = 0f
            x = (screenWidth - targetWidth) / 2f
        } else if (aspectRatio > aspectRatio2By3) {
            // A screen wider than 2:3 sets the height from the width, so it can exceed the usable
            // height; e.g. width 1080 gives height 1620 and preview width 1215.
            targetHeight = (screenWidth / aspectRatio2By3).roundToInt()
            targetWidth = (targetHeight * aspectRatio3By4).roundToInt()
            // x is negative when the preview is wider than the screen, centring the overflow on
            // both sides.
            x = (screenWidth - targetWidth) / 2f
            cropWidth = screenWidth
            cropHeight = targetHeight
            cropX = 0f
        } else {
            targetHeight = screenHeight
            targetWidth = (targetHeight * aspectRatio3By4).roundToInt()
            x = (screenWidth - targetWidth) / 2f
            // A screen narrower than 2:3 crops a centred 2:3 box; e.g. 1080 by 1800 gives crop
            // width 1200 and cropX -60, preview width 1350 and x -135.
            cropWidth = (targetHeight * aspectRatio2By3).roundToInt()
            cropHeight = targetHeight
            cropX = (screenWidth - cropWidth) / 2f
        }
        CamMeasurement(
            screenWidth,
            screenHeight,
            aspectRatio2By3,
            aspectRatio3By4,
            feedWidth = targetWidth,
            feedHeight = targetHeight,
            cropWidth,
            cropHeight,
            cropX,
            x,
            actionBarHeight
        )
    }
}
