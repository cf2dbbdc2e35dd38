package com.seltafen.fitness.ui.livesession.fragment

import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.repository.core.ConfigRepository
import java.util.Calendar
import java.util.TimerTask

/**
 * Waits for the join window, which opens join_threshold minutes (5 when the app config gives
 * none) before the session, then checks the booking status again so the join button shows.
 */
internal class NonCancellableBookingTimerTask(
    private val fragment: LiveSessionUpcomingFragment,
    sessionTime: Calendar
) : TimerTask() {
    /**
     * Example: a 10:00 session with join_threshold 5 opens the window at 09:55; the clone leaves
     * sessionTime unchanged.
     */
    private val joinStart: Calendar = CalendarExtension.addField(
        (sessionTime.clone() as Calendar), Calendar.MINUTE,
        -(ConfigRepository.getAppConfig()?.getVideoInfo()?.join_threshold ?: 5)
    )

    override fun run() {
        // Before the window opens this run does nothing.
        if (!Calendar.getInstance().after(joinStart)) return
        fragment.activity?.runOnUiThread {
            if (fragment.view != null) fragment.booking?.let { fragment.checkBookingStatus(it) }
        }
    }
}
