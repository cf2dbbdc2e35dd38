/*
 * Loads one week of video-call availability and turns it into per-day lists of bookable slots for
 * a subclass to show. setupViewModelObservers wires the loader events, requests the week with the
 * signed-in user's Firebase ID token and routes each response to checkAvailabilityResponse. That
 * method walks seven days from mWeekInfo.startDate, keeps future slots with an available status,
 * and passes the days that have slots to onSessionLoaded or passes errors to showMessage.
 */
package com.seltafen.fitness.modules.home.view

import com.seltafen.fitness.modules.home.cell.BookSessionDayCell
import com.seltafen.fitness.modules.home.cell.BookSessionTimeCell
import com.seltafen.fitness.modules.home.cell.BookSessionWeekCell
import com.seltafen.fitness.modules.home.model.VideoCallBookingStatus
import com.seltafen.fitness.modules.home.viewmodel.BookSessionViewModel
import com.seltafen.fitness.modules.home.viewmodel.SessionAvailabilityViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.model.videocall.CheckAvailabilityResponse
import com.seltafen.repository.model.videocall.DayAvailability
import com.google.firebase.auth.FirebaseAuth
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar
import java.util.Locale

abstract class AbstractSessionAvailabilityPagerFragment : BaseFragment<SessionAvailabilityViewModel>() {

    /**
     * Scoped to this fragment, while bookSessionViewModel is shared with the host activity and
     * supplies the cancellation booking sent with the week request.
     */
    private val sessionViewModel by viewModel<SessionAvailabilityViewModel>()
    val bookSessionViewModel by sharedViewModel<BookSessionViewModel>()

    /**
     * Holds the week bounds: startDate is parsed as yyyyMMdd to build the seven days, and endDate
     * is only forwarded to the request.
     */
    lateinit var mWeekInfo: BookSessionWeekCell


    /**
     * Receives one cell per day, in date order, for days with at least one bookable slot; the list
     * can be empty.
     */
    abstract fun onSessionLoaded(sessions: List<BookSessionDayCell>)

    abstract fun showMessage(errorMessage: String)

    abstract fun shouldShowLoader(shouldShow: Boolean)


    override val viewModel: SessionAvailabilityViewModel get() = sessionViewModel

    fun setupViewModelObservers() {
      
        // The pair's second value picks the base showLoading when true or the subclass hook
        // shouldShowLoader when false; the first value is the visibility.
        viewModel.loader.observe(viewLifecycleOwner, EventObserver {
            if (it.second) {
                showLoading(it.first)
            } else {
                shouldShowLoader(it.first)
            }
        })

        // No request is made when nobody is signed in or the token is null; forceRefresh false
        // lets Firebase return a cached token.
        FirebaseAuth.getInstance().currentUser?.getIdToken(
                false
        )
                ?.addOnSuccessListener { captureId ->
                    captureId?.token?.let {
                        viewModel.getWeekAvailability(it, mWeekInfo.startDate, mWeekInfo.endDate, bookSessionViewModel.mCancellationBooking)
                    }
                }

        viewModel.mCheckAvailabilityResponse.observe(viewLifecycleOwner, EventObserver {
            checkAvailabilityResponse(it)
        })
    }

    private fun checkAvailabilityResponse(it: DataState<CheckAvailabilityResponse>) {
        // The loader is switched on through the non-base path at the start and switched off through
        // the same path at the end, on both success and failure.
        viewModel.toggleLoading(true, false)
        when (it) {
            is DataState.Success -> {
                // A response that arrives but reports failure shows a generic retry message and
                // skips onSessionLoaded.
                if (!it.data.success) {
                    showMessage(getString(R.string.something_went_wrong_try_again))
                } else {
                    val cal = Calendar.getInstance()
                    cal.time = DateHelper.getDate(mWeekInfo.startDate, "yyyyMMdd")
                    val finalList = mutableListOf<BookSessionDayCell>()
                    // Each day is a clone of cal shifted by 0 to 6 days, so for i = 3 it is three
                    // days after startDate, whatever endDate says.
                    for (i in 0..6) {
                        val calClone = Calendar.getInstance()
                        calClone.time = cal.time
                        CalendarExtension.addField(
                                calClone,
                                Calendar.DATE,
                                i
                        )

                        val list = it.data.data.filter { item ->
                            val cal2 = Calendar.getInstance()
                            cal2.time = item.getAvailabilityDateCal().time
                            CalendarExtension.isDateSame(calClone, cal2)
                        }
                        val slots = mutableListOf<BookSessionTimeCell>()
                        list.forEach { availabilityItem ->
                            if (isBookingAllowed(availabilityItem)) {
                                slots.add(BookSessionTimeCell(
                                        availabilityItem.getAvailabilityDateCal(),
                                        availabilityItem.getAvailabilityEndDateCal(),
                                        availabilityItem.slot_duration,
                                        false,
                                        false
                                ))
                            }
                        }
                        // Days with no bookable slot are dropped, so fewer than seven cells may
                        // reach onSessionLoaded.
                        if (slots.isNotEmpty()) {
                            val mDay = DateHelper.format("yyyyMMdd", calClone.time)
                            finalList.add(BookSessionDayCell(mDay, slots))
                        }
                    }
                    onSessionLoaded(finalList)
                }
            }
            is DataState.Failure -> {
                showMessage(it.errorMessage)
            }
        }
        viewModel.toggleLoading(false, false)
    }

    private fun isBookingAllowed(availabilityItem: DayAvailability): Boolean {
        val cal = Calendar.getInstance()
        cal.time = availabilityItem.getAvailabilityDateCal().time

        if (cal.before(Calendar.getInstance())) {
            //Past date
            return false
        }
        // Lowercasing with Locale.ROOT avoids locale-specific case rules; the comparison is exact,
        // so it matches only if the enum value is lowercase.
        return availabilityItem.status.toLowerCase(Locale.ROOT) == VideoCallBookingStatus.AVAILABLE.value
    }

}
