package com.seltafen.fitness.checkin

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import com.seltafen.fitness.AppRun
import java.io.ByteArrayOutputStream
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera

/**
 * The phone's camera for the tests (a device the host lacks): Robolectric's camera shadow, except that
 * takePicture hands over a real JPEG picture instead of empty bytes. [install] makes the phone report
 * a camera and grants the permissions the camera screen asks for.
 */
@Implements(Camera::class)
class PictureCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        // A 300 by 450 single-colour bitmap gives the app a real, decodable, non-empty JPEG.
        val picture = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(180, 140, 110)) }
        val bytes = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // Shutter fires before the JPEG callback. The raw callback is never called.
        shutter?.onShutter()
        jpeg?.onPictureTaken(bytes, null)
    }

    companion object {
        fun install() {
            // Without the feature flag the host reports no camera at all.
            shadowOf(AppRun.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
            shadowOf(AppRun.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}
