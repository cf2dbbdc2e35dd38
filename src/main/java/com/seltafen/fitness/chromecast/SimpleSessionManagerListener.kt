/*
 * Base Cast session listener that logs every SessionManagerListener callback. Only the starting,
 * started and ending callbacks are forwarded to abstract hooks. Subclasses must implement all five
 * hooks, but through this class they receive only those three. Start failures, suspensions,
 * resumes and the ended event are only logged.
 */
package com.seltafen.fitness.chromecast

import com.seltafen.fitness.support.utils.dumpError
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

abstract class SimpleSessionManagerListener : SessionManagerListener<CastSession> {

    override fun onSessionEnded(session: CastSession, error: Int) {
        "CAST -> onSessionEnded".dumpError()
    }

    override fun onSessionEnding(session: CastSession) {
        "CAST -> onSessionEnding".dumpError()
        // This runs while the session is ending and still usable, before onSessionEnded arrives.
        onCastSessionEnding(session)
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        "CAST -> onSessionResumeFailed".dumpError()

    }

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        "CAST -> onSessionResumed".dumpError()
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        "CAST -> onSessionResuming".dumpError()
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        "CAST -> onSessionStartFailed".dumpError()
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        "CAST -> onSessionStarted".dumpError()
        // sessionId is the identifier the Cast framework gives the newly started session.
        onCastSessionStarted(session, sessionId)
    }

    override fun onSessionStarting(session: CastSession) {
        "CAST -> onSessionStarting".dumpError()
        onCastSessionStarting(session)
    }

    override fun onSessionSuspended(session: CastSession, error: Int) {
        "CAST -> onSessionSuspended".dumpError()
    }

    abstract fun onCastSessionEnding(session: CastSession)
    abstract fun onCastSessionStarted(session: CastSession, sessionId: String)
    abstract fun onCastSessionStarting(session: CastSession)
    abstract fun onCastSessionStartFailed(session: CastSession, id: String)
    abstract fun onCastSessionSuspended(session: CastSession, id: String)
}
