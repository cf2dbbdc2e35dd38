/*
 * Logs app events through the Facebook SDK, but only while isFacebookInitialized passes. The
 * logger is built lazily from the Koin-injected Application.
 */
package com.seltafen.fitness.modules.analytics

import android.app.Application
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import org.koin.core.KoinComponent
import org.koin.core.inject

object FacebookAnalytics : KoinComponent {
    private val app: Application by inject()

    /**
     * Resolved once on first access, so if the check fails at that moment this stays null for the
     * object's lifetime.
     */
    private val appEventsLogger: AppEventsLogger? by lazy {
        if (isFacebookInitialized()) {
            AppEventsLogger.newLogger(app.applicationContext)
        } else {
            null
        }
    }

    fun enableDebug() {
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    }

    fun log(eventName: FacebookEvent) {
        if (isFacebookInitialized()) {
            appEventsLogger?.logEvent(eventName.nameValue)
        }
    }

    fun log(eventName: FacebookEvent, map: Map<FacebookEventParam, String>) {
        if (isFacebookInitialized()) {
            val bundle = Bundle()
            // Each enum key becomes a string entry, e.g. {Value to "9.99", Currency to "EUR"}
            // yields value=9.99 and currency=EUR.
            map.forEach { bundle.putString(it.key.key, it.value) }
            appEventsLogger?.logEvent(eventName.nameValue, bundle)
        }
    }

    // Both Facebook ids are empty in this build, so event logging stays disabled.
    internal fun isFacebookInitialized() = "".isNotEmpty() && "".isNotEmpty()
}
