/*
 * Handles the attachment sheet's gallery image button by requesting write permission and opening
 * the image picker.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.view.View

/**
 * Gallery image button: asks for write permission before opening the image picker; the sheet
 * closes regardless.
 */
internal class ChatPickGalleryPhotoClickListener(private val fragment: AbstractChatPagedFragment): View.OnClickListener{
    override fun onClick(v: View?) {
        // The picker call is passed as a lambda with the gallery image request code, so it runs
        // only when checkPermissionAndExecute invokes it.
        fragment.checkPermissionAndExecute(fragment,fragment.writePermission,fragment.galleryImagePermissionRequestCode) {
            fragment.openGalleryForImage()
        }
        // The sheet closes right after the request is made.
        fragment.toggleBottomSheet(false)
    }
}
