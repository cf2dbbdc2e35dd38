/*
 * Handles the attachment sheet's camera button by requesting the image capture permissions and
 * opening the camera.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.view.View

/**
 * Camera button: asks for capture permission, then opens the camera; the sheet closes whether or
 * not permission is granted.
 */
internal class ChatTakePhotoClickListener(private val fragment: AbstractChatPagedFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        // The camera call is passed as a lambda with its own request code, so it runs only when
        // checkPermissionAndExecute invokes it.
        fragment.checkPermissionAndExecute(fragment,fragment.imageCapturePermission,fragment.imageCapturePermissionRequestCode) {
            fragment.openCameraCapture()
        }
        // The sheet is closed right after the request.
        fragment.toggleBottomSheet(false)
    }
}
