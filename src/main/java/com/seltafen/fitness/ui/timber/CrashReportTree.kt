package com.seltafen.fitness.ui.timber

import android.util.Log
import io.sentry.Sentry
import io.sentry.SentryLevel
import timber.log.Timber

/**
 * Sends warnings and errors logged through Timber to crash reporting; lower priorities are dropped.
 */
class CrashReportTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority < Log.WARN) return
        // A throwable is sent on its own without the message. Otherwise WARN becomes warning and
        // anything higher becomes error.
        if (t != null) Sentry.captureException(t) else Sentry.captureMessage(message, if (priority == Log.WARN) SentryLevel.WARNING else SentryLevel.ERROR)
    }
}
