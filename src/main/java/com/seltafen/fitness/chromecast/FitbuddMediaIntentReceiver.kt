/*
 * Media intent receiver named in CastOptionsProvider's media options. When a playback toggle
 * arrives from the Cast media controls, it first lets the base class toggle the remote player. It
 * then posts a CastEvent on FitnessEventBus so the app can react.
 */
package com.seltafen.fitness.chromecast

import com.seltafen.fitness.support.common.CastEvent
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.utils.dumpError
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.media.MediaIntentReceiver

class FitbuddMediaIntentReceiver : MediaIntentReceiver() {

    /**
     * Action strings that a CastEvent carries; ACTION_CAST_PLAYBACK_TOGGLE is the one posted
     * below.
     */
    companion object {
        const val ACTION_CAST_FORWARD_10 = "forward_10"
        const val ACTION_CAST_REWIND_10 = "rewind_10"
        const val ACTION_CAST_DISCONNECT = "disconnect"
        const val ACTION_CAST_PLAYBACK_TOGGLE = "playback"
        const val ACTION_CAST_DEFAULT = "default"
    }

    override fun onReceiveActionTogglePlayback(currentSession: Session) {
        "CAST -> onReceiveActionTogglePlayback ->".dumpError()
        super.onReceiveActionTogglePlayback(currentSession)
        FitnessEventBus.postEvent(CastEvent(ACTION_CAST_PLAYBACK_TOGGLE))
    }
}
