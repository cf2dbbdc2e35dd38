/*
 * Handles the attachment sheet's audio button by closing the sheet, scrolling the chat and opening
 * the audio recorder once permission is in place.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.view.View

/**
 * Audio button: the sheet closes and the list scrolls before the permission check, unlike the
 * other buttons.
 */
internal class ChatRecordAudioClickListener(private val fragment: AbstractChatPagedFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        fragment.toggleBottomSheet(false)
        // The scroll happens before any permission result, so it happens even if the recorder
        // never opens.
        fragment.scrollToBottom()
        fragment.checkPermissionAndExecute(fragment,fragment.audioRecorderPermission,fragment.audioRecordPermissionRequestCode) {
            // The recorder opens only when checkPermissionAndExecute invokes this lambda.
            fragment.openAudioChatFragment()
        }
    }
}
