/*
 * Returns the runtime permissions to request before recording a video, as a stateless function.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.Manifest

/**
 * Recording a video needs the camera, the microphone for its sound and storage for the file.
 */
internal object ChatVideoCapturePermissions : () -> List<String> {
    /**
     * A new three-item list is built on each call, in the order camera, microphone, storage.
     */
    override fun invoke(): List<String> =
        listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )
}
