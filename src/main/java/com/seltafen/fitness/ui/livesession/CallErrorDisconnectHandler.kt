/*
 * Handles a call disconnect: after an error it shows a message dialog on the video call activity
 * and passes hangUp as the dialog's action.
 */
package com.seltafen.fitness.ui.livesession

import com.seltafen.fitness.ui.R

internal class CallErrorDisconnectHandler(private val activity: VideoCallActivity) : (Boolean) -> Unit {
    override fun invoke(disconnectedFromOnError: Boolean) {
        // Only disconnects caused by an error show the dialog; other disconnects are ignored here.
        if (disconnectedFromOnError) activity.showMessageDialog(activity.getString(R.string.callDisconnectedMessage)) { activity.hangUp() }
    }
}
