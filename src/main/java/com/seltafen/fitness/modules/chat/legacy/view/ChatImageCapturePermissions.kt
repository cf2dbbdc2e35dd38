/*
 * Returns the runtime permissions to request before taking a photo, as a stateless function.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.Manifest

/**
 * The camera takes the photo and it is written to shared storage, so both are asked together.
 */
internal object ChatImageCapturePermissions : () -> List<String> {
    /**
     * A new list is built on every call, with the camera permission listed before storage.
     */
    override fun invoke(): List<String> =
        listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )
}
