/*
 * Returns the runtime permissions to request before audio recording, as a stateless function.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.Manifest

/**
 * Both permissions are returned together so they can be requested in one prompt before recording.
 */
internal object ChatAudioRecorderPermissions : () -> List<String> {
    /**
     * A new list is built on each call, in the order storage first, then microphone.
     */
    override fun invoke(): List<String> =
        listOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
        )
}
