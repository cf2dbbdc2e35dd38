package com.seltafen.fitness.ui.livesession

import android.content.Context
import com.twilio.video.Camera2Capturer
import com.twilio.video.CameraCapturer
import com.twilio.video.VideoCapturer
import tvi.webrtc.Camera1Enumerator
import tvi.webrtc.Camera2Enumerator
import tvi.webrtc.CapturerObserver
import tvi.webrtc.SurfaceTextureHelper

/**
 * Camera capturer for the call: Twilio's Camera2 capturer where the device supports Camera2, its
 * Camera1 capturer elsewhere. Starts on the requested camera (the other one when the device lacks
 * it; a device without any camera throws) and switches between front and back; onCameraSwitched
 * runs once a switch has taken effect.
 */
class CameraCapturerCompat(
    context: Context,
    source: Source,
    private val onCameraSwitched: () -> Unit = {}
) : VideoCapturer {

    enum class Source {
        FRONT_CAMERA,
        BACK_CAMERA
    }

    // Decides both the enumerator and the capturer type, so the ids always suit the capturer that
    // uses them.
    private val camera2 = Camera2Capturer.isSupported(context)

    /** The first front-facing and the first back-facing camera id the device lists. */
    private val cameraIds: Map<Source, String> =
        (if (camera2) Camera2Enumerator(context) else Camera1Enumerator()).let { enumerator ->
            val ids = LinkedHashMap<Source, String>()
            // putIfAbsent keeps the first camera of each facing; names facing neither way are
            // skipped.
            enumerator.deviceNames.forEach { name ->
                if (enumerator.isFrontFacing(name)) ids.putIfAbsent(Source.FRONT_CAMERA, name)
                else if (enumerator.isBackFacing(name)) ids.putIfAbsent(Source.BACK_CAMERA, name)
            }
            ids
        }

    // Falls back to the first camera found, in the enumerator's order; with no camera the
    // constructor throws.
    var cameraSource: Source = if (cameraIds.containsKey(source)) source
    else cameraIds.keys.firstOrNull() ?: throw IllegalStateException("No camera available")
        private set

    private val capturer: VideoCapturer = cameraIds.getValue(cameraSource).let { cameraId ->
        if (camera2) Camera2Capturer(context, cameraId, object : Camera2Capturer.Listener {
            override fun onFirstFrameAvailable() {}
            override fun onCameraSwitched(newCameraId: String) = switched(newCameraId)
            override fun onError(camera2CapturerException: Camera2Capturer.Exception) {}
        })
        else CameraCapturer(context, cameraId, object : CameraCapturer.Listener {
            override fun onFirstFrameAvailable() {}
            override fun onCameraSwitched(newCameraId: String) = switched(newCameraId)
            override fun onError(errorCode: Int) {}
        })
    }

    /**
     * Asks for the other camera; nothing happens on a device with only one.
     */
    fun switchCamera() {
        val next = if (cameraSource == Source.FRONT_CAMERA) Source.BACK_CAMERA else Source.FRONT_CAMERA
        // With no camera for the other facing the request is dropped and onCameraSwitched never
        // runs.
        val cameraId = cameraIds[next] ?: return
        // capturer is one of these two types, chosen at construction.
        when (capturer) {
            is Camera2Capturer -> capturer.switchCamera(cameraId)
            is CameraCapturer -> capturer.switchCamera(cameraId)
        }
    }

    private fun switched(newCameraId: String) {
        // cameraSource changes only here, once the capturer reports the switch, so it never names
        // a camera not yet active.
        cameraIds.entries.firstOrNull { it.value == newCameraId }?.let { cameraSource = it.key }
        onCameraSwitched()
    }

    override fun initialize(helper: SurfaceTextureHelper?, context: Context?, observer: CapturerObserver?) =
        capturer.initialize(helper, context, observer)

    override fun startCapture(width: Int, height: Int, framerate: Int) = capturer.startCapture(width, height, framerate)

    override fun stopCapture() = capturer.stopCapture()

    override fun dispose() = capturer.dispose()

    override fun isScreencast(): Boolean = capturer.isScreencast
}
