/*
 * A SurfaceView that shows live preview frames from a legacy android.hardware.Camera passed in by
 * its owner. The holder callback drives everything: creation starts the preview, and each surface
 * change stops it, reapplies orientation, 4:3 sizes and rotation, focus and JPEG settings, then
 * restarts it. Surface destruction does nothing, so this class never stops or releases the camera
 * itself.
 */
package com.seltafen.fitness.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.hardware.Camera
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.io.IOException

internal class CameraPreview(context: Context, private val mCamera: Camera, private val camId: Int) :
    SurfaceView(context), SurfaceHolder.Callback {

    private var TAG = javaClass.simpleName
    /**
     * Registering this view as the holder's callback is what routes surface events into
     * surfaceCreated and surfaceChanged.
     */
    private val mHolder: SurfaceHolder = holder.apply {
        addCallback(this@CameraPreview)
        setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            mCamera.setPreviewDisplay(holder)
            mCamera.startPreview()
        } catch (e: IOException) {
            Log.d(TAG, "Error setting camera preview: ${e.message}")
        }
    }

    /**
     * Sets the rotation parameter to 90 for camId 0 and to 270 for any other id. Only id 0 gets a
     * focus mode: continuous-picture if the camera supports it, otherwise auto. The parameters are
     * read, edited and written back as a whole.
     */
    @SuppressLint("WrongConstant")
    private fun setCameraMode(mCamera: Camera) {
        val parameters = mCamera.parameters
        if (camId == 0) {
            parameters["rotation"] = 90
            if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            } else {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            }
        } else {
            parameters["rotation"] = 270
        }
        parameters.pictureFormat = PixelFormat.JPEG
        mCamera.parameters = parameters
    }

    /**
     * Sets 90 degrees for both portrait and landscape; any other configuration value leaves the
     * display orientation unchanged.
     */
    private fun setCameraDisplayOrientation(mCamera: Camera) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCamera.setDisplayOrientation(90)
        }
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCamera.setDisplayOrientation(90)
        }
    }

    private fun setCameraPictureSize(mCamera: Camera) {
        val parameters = mCamera.parameters

        // Exact float equality is used. For example, 640x480 gives 640f/480 = 1.3333334f, the same
        // as 4f/3f, so it matches, while 1280x720 gives 1.7777778f and is skipped.
        val ratioThreshold = 4f / 3f
        val listPreviewSize = parameters.supportedPreviewSizes
        val listPictureSize = parameters.supportedPictureSizes

        // Pick the first sizes with a 4:3 aspect ratio
        var bestPreviewSize: Camera.Size? = null
        // The !! throws if the camera reports no list. The first matching entry in the camera's
        // own order wins.
        for (i in 0 until listPreviewSize?.size!!) {
            val ratio = listPreviewSize[i].width.toFloat() / listPreviewSize[i].height
            if (ratio == ratioThreshold) {
                bestPreviewSize = listPreviewSize[i]
                break
            }
        }

        var bestPictureSize : Camera.Size? = null

        for (i in 0 until listPictureSize?.size!!) {
            val ratio = listPictureSize[i].width.toFloat() / listPictureSize[i].height
            if (ratio == ratioThreshold) {
                bestPictureSize = listPictureSize[i]
                break
            }
        }

        // If no 4:3 size was found, the camera keeps its current picture or preview size.
        bestPictureSize?.let {
            parameters.setPictureSize(it.width, it.height)
        }
        bestPreviewSize?.let {
            parameters.setPreviewSize(
                it.width,
                it.height
            )
        }
        mCamera.parameters = parameters

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) = Unit

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        if (mHolder.surface == null) {
            return
        }
        // Stopping first lets the sizes change safely; a failed stop is swallowed so
        // reconfiguration still goes ahead.
        try {
            mCamera.stopPreview()
        } catch (e: Exception) {
        }
        // Each helper re-reads the parameters before writing, so later calls keep the settings
        // that earlier calls applied.
        setCameraDisplayOrientation(mCamera)
        setCameraPictureSize(mCamera)
        setCameraMode(mCamera)
        try {
            with(mCamera) {
                setPreviewDisplay(mHolder)
                startPreview()
            }
        } catch (e: Exception) {
            Log.d(TAG, "Error starting camera preview: ${e.message}")
        }

    }
}
