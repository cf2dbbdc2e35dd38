/*
 * Handles the attachment sheet's video button by requesting the video capture permissions and
 * opening the video recorder.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.view.View

/**
 * Video button: asks for capture permission, then opens the recorder; the sheet closes in any
 * case.
 */
internal class ChatRecordVideoClickListener(private val fragment: AbstractChatPagedFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The recorder call is passed as a lambda, so it runs only when checkPermissionAndExecute
        // invokes it.
        fragment.checkPermissionAndExecute(fragment,fragment.videoCapturePermission,fragment.videoCapturePermissionRequestCode) {
            fragment.openVideoRecorder()
        }
        // The sheet closes right after the request.
        fragment.toggleBottomSheet(false)
    }
}
