package com.seltafen.fitness.support.utils

import android.content.SharedPreferences
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Helper class to call/set notifications state from shared preference
 */
object NotificationUtils : KoinComponent {
    private val sharedPreferences: SharedPreferences by inject()

    /**
     * Returns current notification state
     *
     */
    fun getNotificationState(): Boolean {
        // Notifications count as enabled when no value has been saved yet.
        return sharedPreferences.getBoolean("notification_state", true)
    }

    /**
     * Saves notification state
     *
     */
    fun setNotificationState(selectedState: Boolean) {
        // apply() writes asynchronously, so a read straight afterwards in the same process still
        // sees the new value.
        sharedPreferences.edit().putBoolean("notification_state", selectedState).apply()
    }
}
