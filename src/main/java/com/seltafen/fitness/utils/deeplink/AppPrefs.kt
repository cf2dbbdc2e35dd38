/*
 * Logs an analytics event naming the connected tracker; the two public calls differ only in the
 * app_type value they pass.
 */
package com.seltafen.fitness.utils.deeplink

import com.seltafen.repository.util.AnalyticsUtils

/**
 * Records which activity tracker the user chose to connect.
 */
object AppPrefs {
    private const val EVENT_APP_TYPE_SELECTED = "connect_wearable_app_selected"

    fun trackGoogleFitEnabledAppType() = trackEnabledAppType(Constant.GOOGLE_FIT)

    fun trackFitbitEnabledAppType() = trackEnabledAppType(Constant.FITBIT)

    private fun trackEnabledAppType(appType: String) {
        // Each call sends a fresh one-entry map.
        AnalyticsUtils.logEvent(EVENT_APP_TYPE_SELECTED, hashMapOf("app_type" to appType))
    }
}
