package com.seltafen.fitness.ui.livesession.fragment

import com.seltafen.fitness.support.utils.getMinuteSecond
import com.seltafen.fitness.ui.R
import kotlinx.android.synthetic.main.fragment_live_session_upcoming.*
import java.util.Calendar
import java.util.TimerTask

/**
 * Counts down to the session start in the join panel each tick; once the start has passed the
 * booking status is checked again, which moves the screen on to the started state.
 */
internal class StartingBookingTimerTask(
    private val fragment: LiveSessionUpcomingFragment,
    private val sessionTime: Calendar
) : TimerTask() {
    override fun run() {
        fragment.activity?.runOnUiThread {
            // Skips ticks after the view is gone, when tvJoinSessionInfo no longer exists.
            if (fragment.view == null) return@runOnUiThread
            // Whole seconds, truncated: 90,500 ms left shows as 90.
            val seconds = (sessionTime.timeInMillis - System.currentTimeMillis()) / 1000
            if (seconds > 0) {
                fragment.tvJoinSessionInfo.text =
                    fragment.getString(R.string.startsInMessage, getMinuteSecond(seconds.toInt()))
            } else {
                // At or past the start the status check takes over from the countdown.
                fragment.booking?.let { fragment.checkBookingStatus(it) }
            }
        }
    }
}
