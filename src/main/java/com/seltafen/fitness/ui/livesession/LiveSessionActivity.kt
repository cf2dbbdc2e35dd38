package com.seltafen.fitness.ui.livesession

import android.os.Bundle

import com.seltafen.fitness.modules.home.view.AbstractLiveSessionActivity
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.livesession.fragment.BookSessionFragment
import com.seltafen.fitness.ui.livesession.fragment.LiveSessionUpcomingFragment
import com.seltafen.fitness.ui.livesession.fragment.LiveSessionWelcomeFragment
import com.seltafen.repository.core.BookingRepository

/**
 * Activity for handling live session functionality.
 * 
 * This activity manages the live session flow and can open different fragments
 * based on the intent extras:
 * - When BOOKING_AVAILABLE is true and either BOOKING_ID is present or an upcoming
 *   booking exists, it opens [LiveSessionUpcomingFragment]
 * - When BOOKING_AVAILABLE is false it opens [LiveSessionWelcomeFragment], whose Book button
 *   opens [BookSessionFragment]
 * - Otherwise it opens [BookSessionFragment]
 */
class LiveSessionActivity : AbstractLiveSessionActivity(), FragmentNavigation {

    /**
     * Nothing is opened when the intent is null, leaving the container empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handle intent extras to determine which fragment to open
        intent?.let { intent ->
            val bookingAvailable = intent.getBooleanExtra(BOOKING_AVAILABLE, false)
            // May be null; the upcoming fragment then relies on the repository's latest upcoming
            // booking.
            val bookingId = intent.getStringExtra(BOOKING_ID)
            val canJoinLiveSessionDirectly = intent.getBooleanExtra(CAN_JOIN_SESSION_DIRECTLY, false)

            // BOOKING_AVAILABLE defaults to false when absent, so an intent without it always
            // opens the welcome screen.
            if (bookingAvailable == true) {
                openUpcomingFragment(bookingId, canJoinLiveSessionDirectly)
            } else {
                startWithClearBackStack(this, com.seltafen.fitness.ui.R.id.container, LiveSessionWelcomeFragment.newInstance())
            }
        }
    }

    private fun openBookingFragment() {
        // Clearing the back stack keeps only one session fragment in the container, so back leaves
        // the activity.
        startWithClearBackStack(this, com.seltafen.fitness.ui.R.id.container, BookSessionFragment.newInstance())
    }

    private fun openUpcomingFragment(bookingId: String?, canJoinLiveSessionDirectly: Boolean = false) {
        // With no booking id and no upcoming booking there is nothing to show, so the booking
        // screen is opened instead.
        if (bookingId == null && BookingRepository.getLatestUpcomingBooking() == null) {
            openBookingFragment()
        } else {
            startWithClearBackStack(
                this,
                com.seltafen.fitness.ui.R.id.container,
                LiveSessionUpcomingFragment.newInstance(bookingId, canJoinLiveSessionDirectly)
            )
        }


    }

    override fun getLayoutRes(): Int {
        return com.seltafen.fitness.R.layout.activity_live_session
    }

    companion object {
        const val BOOKING_AVAILABLE = "booking_available"
        const val BOOKING_ID = "booking_id"
        const val CAN_JOIN_SESSION_DIRECTLY = "can_join"
    }
}
