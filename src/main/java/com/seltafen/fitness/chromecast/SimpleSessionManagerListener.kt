package com.seltafen.fitness.chromecast

import com.seltafen.fitness.support.utils.dumpError
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * Logs every session callback and passes only starting, started and ending to subclasses.
 */
abstract class SimpleSessionManagerListener : SessionManagerListener<CastSession> {

    override fun onSessionEnded(session: CastSession, error: Int) {
        dumpError("CAST -> onSessionEnded")
    }

    override fun onSessionEnding(session: CastSession) {
        dumpError("CAST -> onSessionEnding")
        onCastSessionEnding(session)
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        dumpError("CAST -> onSessionResumeFailed")

    }

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        dumpError("CAST -> onSessionResumed")
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        dumpError("CAST -> onSessionResuming")
    }

    /**
     * onCastSessionStartFailed is not called from here.
     */
    override fun onSessionStartFailed(session: CastSession, error: Int) {
        dumpError("CAST -> onSessionStartFailed")
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        dumpError("CAST -> onSessionStarted")
        onCastSessionStarted(session, sessionId)
    }

    override fun onSessionStarting(session: CastSession) {
        dumpError("CAST -> onSessionStarting")
        onCastSessionStarting(session)
    }

    /**
     * onCastSessionSuspended is not called from here.
     */
    override fun onSessionSuspended(session: CastSession, error: Int) {
        dumpError("CAST -> onSessionSuspended")
    }

    abstract fun onCastSessionEnding(session: CastSession)
    abstract fun onCastSessionStarted(session: CastSession, sessionId: String)
    abstract fun onCastSessionStarting(session: CastSession)
    abstract fun onCastSessionStartFailed(session: CastSession, id: String)
    abstract fun onCastSessionSuspended(session: CastSession, id: String)
}
