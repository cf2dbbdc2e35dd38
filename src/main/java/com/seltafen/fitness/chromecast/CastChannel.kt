/*
 * Sends and receives string messages on one custom Cast namespace for a single CastSession. A
 * session is stored with addSession, and only then do sendMessage and setCastChannelListener act
 * on it. Both do nothing while no session is stored. Incoming messages arrive in onMessageReceived
 * and are passed to the current listener, if there is one.
 */
package com.seltafen.fitness.chromecast

import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import timber.log.Timber
import java.io.IOException

class CastChannel : Cast.MessageReceivedCallback {
    private var castChannelListener: CastChannelListener? = null
    private var castSession: CastSession? = null
    fun sendMessage(message: String) {
        if (castSession != null) {
            // The same namespace string is used here and when registering for received messages,
            // so both directions share one channel.
            val pendingResult: PendingResult<Status>? = castSession!!.sendMessage("urn:x-cast:com.seltafen.cast", message)
            if (pendingResult != null) {
                // A failed send is only logged, and the caller gets no result back.
                pendingResult.setResultCallback(ResultCallback { status ->
                    if (!status.isSuccess) {
                        Timber.e( "Sending message to CHROME_CAST_CHANNEL failed")
                    }
                })
            }
        }

    }

    fun addSession(castSession: CastSession) {
        this.castSession = castSession
    }

    @Throws(IOException::class)
    fun setCastChannelListener(listener: CastChannelListener) {
        castChannelListener = listener
        // Registration happens only if a session is already stored, so addSession must be called
        // first for messages to arrive.
        if (castSession != null) {
            castSession!!.setMessageReceivedCallbacks("urn:x-cast:com.seltafen.cast", this)
        }
    }

    fun removeCastChannelListener() {
        castChannelListener = null
    }

    /**
     * When no listener is set, because none was added or it was removed, incoming messages are
     * dropped.
     */
    override fun onMessageReceived(castDevice: CastDevice, nameSpace: String, message: String) {
        if (castChannelListener != null) {
            castChannelListener!!.onCastChannelMessageReceived(message)
        }
    }
}
