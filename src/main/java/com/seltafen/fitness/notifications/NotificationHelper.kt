package com.seltafen.fitness.notifications

import android.content.Context
import com.seltafen.repository.db.dao.UnreadNotificationDao
import com.seltafen.repository.prefs.AppPreference

/**
 * The app's single notification helper, holding what notifications need: a context, the
 * preferences and the unread-notification store.
 */
class NotificationHelper(
    val context: Context,
    val appPreference: AppPreference,
    val unreadNotificationDao: UnreadNotificationDao
)
