package com.seltafen.fitness.ui.livesession.fragment

import com.seltafen.repository.components.BookingWrap
import com.google.firebase.auth.FirebaseAuth

/**
 * Confirms a cancellation: with the user's ID token the booking is cancelled through the shared
 * BookSessionViewModel, whose answer reaches the fragment's cancel observer.
 */
internal class CancelBookingAction(
    private val fragment: LiveSessionUpcomingFragment,
    private val data: BookingWrap
) : () -> Unit {
    override fun invoke() {
        // Uses a cached token while still valid; with no signed-in user or no token nothing
        // happens and nothing is reported.
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener { result ->
            result.token?.let { token ->
                // The booking disappears from the upcoming list once cancelled; that empty result
                // is expected and not shown as an error.
                fragment.cancellingBooking = true
                fragment.bookViewModel.cancelSession(token, data)
            }
        }
    }
}
