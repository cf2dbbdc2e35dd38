/*
 * Gives a Cast-enabled screen a shared set of session helpers as default interface methods. The
 * implementer supplies the CastContext, the SessionManager, a session listener and storage for the
 * current CastSession. The defaults then register or unregister that listener, end a session, and
 * derive connection and playback state from the stored session. addChromeCastSessionListener() is
 * meant to run before the state queries, since it seeds the stored session.
 */
package com.seltafen.fitness.utils.chromecast

import com.seltafen.fitness.chromecast.CastChannel
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient

interface ChromeCaster {
    fun getChromeCastContext(): CastContext

    fun getChromeCastSessionManager(): SessionManager

    fun getChromeCastSessionManagerListener(): SessionManagerListener<CastSession>

    fun setChromeCastSessionManagerListener(listener: SessionManagerListener<CastSession>)

    fun setupCastListener()

    fun getChromeCastSession(): CastSession?

    fun setChromeCastSession(castSession: CastSession?)

    fun getRemoteMediaClient(): RemoteMediaClient? {
        return getChromeCastSession()?.remoteMediaClient
    }

    fun getCastChannel(): CastChannel

    /**
     * Stores the session already current on the context first, so a session that began before the
     * listener was attached is still known.
     */
    fun addChromeCastSessionListener() {
        getChromeCastContext().let { context ->
            setChromeCastSession(context.sessionManager.currentCastSession)

            getChromeCastSessionManager().addSessionManagerListener(
                    getChromeCastSessionManagerListener(),
                    CastSession::class.java
            )
        }
    }

    fun removeChromeCastSessionListener() {
        getChromeCastSessionManager().removeSessionManagerListener(
                getChromeCastSessionManagerListener(),
                CastSession::class.java
        )
    }

    /**
     * The listener is removed before the session ends, so the end event does not reach it. Passing
     * true also stops casting, and the stored session is then cleared so later queries report
     * false.
     */
    fun endCurrentChromeCastSession() {
        removeChromeCastSessionListener()

        getChromeCastSessionManager().endCurrentSession(true)

        setChromeCastSession(null)
    }

    fun isChromeCastSessionConnected(): Boolean {
        getChromeCastSession()?.let {
            return it.isConnected
        } ?: kotlin.run {
            return false
        }
    }

    /**
     * Returns true only with a remote client, a connected session and media that is playing or
     * buffering, so a paused stream returns false.
     */
    fun isChromeCastPlaying(): Boolean {
        getRemoteMediaClient()?.let {
            return isChromeCastSessionConnected() && (it.isPlaying || it.isBuffering)
        } ?: run {
            return false
        }
    }
}
