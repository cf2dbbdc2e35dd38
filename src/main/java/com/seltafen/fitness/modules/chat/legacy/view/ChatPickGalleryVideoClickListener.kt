/*
 * Handles the attachment sheet's gallery video button by requesting write permission and opening
 * the video picker.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.view.View

/**
 * Gallery video button: uses the same write permission as images but its own request code.
 */
internal class ChatPickGalleryVideoClickListener(private val fragment: AbstractChatPagedFragment): View.OnClickListener{
    override fun onClick(v: View?) {
        // Its own request code tells this result apart from the image picker's, even though the
        // permission is the same.
        fragment.checkPermissionAndExecute(fragment,
            fragment.writePermission,
            fragment.galleryVideoPermissionRequestCode) {
            // This runs only when checkPermissionAndExecute calls the lambda.
            fragment.openGalleryForVideo()
        }
        fragment.toggleBottomSheet(false)
    }
}
