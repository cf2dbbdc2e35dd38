package com.seltafen.fitness.ui.livesession.fragment

import com.seltafen.fitness.support.extension.CalendarExtension
import java.util.Calendar
import java.util.TimerTask

/**
 * Waits for the cancel cutoff, cancelByMinutes before the session, then checks the booking status
 * again so cancel and reschedule give way to the non-cancellable state.
 */
internal class CancellableBookingTimerTask(
    private val fragment: LiveSessionUpcomingFragment,
    sessionTime: Calendar,
    cancelByMinutes: Int
) : TimerTask() {
    /**
     * Works on a clone, so the caller's sessionTime is never changed here.
     */
    private val cancelCutoff: Calendar =
        CalendarExtension.addField((sessionTime.clone() as Calendar), Calendar.MINUTE, -cancelByMinutes)

    override fun run() {
        // Before the cutoff this run does nothing.
        if (!Calendar.getInstance().after(cancelCutoff)) return
        fragment.activity?.runOnUiThread {
            // With the view gone the UI is not touched.
            if (fragment.view != null) fragment.booking?.let { fragment.checkBookingStatus(it) }
        }
    }
}
