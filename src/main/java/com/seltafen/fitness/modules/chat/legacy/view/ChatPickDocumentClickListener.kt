/*
 * Handles the attachment sheet's document button by requesting write permission and opening the
 * document selector.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.view.View

/**
 * Document button: asks for write permission before opening the selector; the sheet always closes.
 */
internal class ChatPickDocumentClickListener(private val fragment: AbstractChatPagedFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        // The selector call is passed as a lambda, so it runs only when checkPermissionAndExecute
        // invokes it.
        fragment.checkPermissionAndExecute(fragment,fragment.writePermission,fragment.attachmentPermissionRequestCode) {
            fragment.openDocumentSelector()
        }
        // The sheet is closed right after the request, before the permission result is known.
        fragment.toggleBottomSheet(false)
    }
}
