/*
 * Base fragment for screens that show an upcoming live-session booking. On view setup it requests
 * the booking history and attaches three observers that pass results to the subclass hooks.
 * Booking data goes to onBookingResponse, while a failure or a success with no data goes to
 * onError. The shared booking view model reports cancellation results to onBookingCancelled or
 * onError. cancellingBooking is public shared state that keeps an empty result after a
 * cancellation from being reported.
 */
package com.seltafen.fitness.modules.home.view

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.home.viewmodel.BookSessionViewModel
import com.seltafen.fitness.modules.home.viewmodel.LiveSessionUpcomingViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.R
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.model.videocall.CancelVideoCallResponse
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractLiveSessionUpcomingFragment : BaseFragment<LiveSessionUpcomingViewModel>() {
    // While a cancellation is in progress an empty booking result is expected and not reported as an error
    var cancellingBooking = false

    override val viewModel: LiveSessionUpcomingViewModel by viewModel()
    /**
     * Scoped to the host activity rather than this fragment, so loader and cancel events come from
     * the same instance sibling screens use.
     */
    val bookViewModel: BookSessionViewModel by sharedViewModel()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // The request starts before the observers attach, but LiveData gives the latest value to a
        // new observer, so an early result is still handled.
        viewModel.getBookingHistory()
        setupObserver()
    }

    private fun setupObserver() {
        bookViewModel.loader.observe(viewLifecycleOwner, EventObserver<Pair<Boolean, Boolean>> {
            // Only the first flag of the pair drives the progress indicator; the second is ignored
            // here.
            showLoading(it.first)
        })
        viewModel.bookingLiveData.observe(viewLifecycleOwner, Observer {
            if (it is DataState.Success) {
                it.data?.let { booking ->
                    onBookingResponse(booking)
                } ?: run {
                    if (!cancellingBooking) {
                        onError(getString(R.string.live_session_no_upcoming_booking))
                    }
                }
            } else if (it is DataState.Failure) {
                onError(it.errorMessage)
            }
        })
        bookViewModel.mCancelCallResponse.observe(viewLifecycleOwner, EventObserver<DataState<CancelVideoCallResponse>> {
            when (it) {
                is DataState.Success -> {
                    // The response body's success flag decides the outcome, so a completed call
                    // can still end in onError with the server's message.
                    if (it.data.success) {
                        onBookingCancelled(it.data.message)
                    } else {
                        onError(it.data.message)
                    }
                }
                is DataState.Failure -> {
                    onError(it.errorMessage)
                }
            }
        })
    }

    abstract fun onBookingResponse(data: BookingWrap)
    abstract fun onBookingCancelled(message: String)
    abstract fun onError(errorMessage: String)
}
