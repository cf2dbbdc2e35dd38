/*
 * Builds the list of past live-session bookings for a history screen. getBookingHistory hooks the
 * repository's bookings LiveData into a mediator. On each successful emission, prepareList turns
 * the data into LiveSessionBookingCell rows, which are published as DataState.Success. A failure
 * is published as a failure state.
 */
package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.seltafen.fitness.modules.home.cell.LiveSessionBookingCell
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.core.BookingRepository
import com.seltafen.repository.data.BookingStatus

import java.util.Date

class LiveSessionHistoryViewModel(val app: Application) : BaseScopeViewModel(app) {
    /**
     * Replaced as a whole on each successful emission.
     */
    private var bookingList: MutableList<LiveSessionBookingCell> = mutableListOf()

    private val _bookingLiveData by lazy { MediatorLiveData<DataState<List<Cell>>>() }
    val bookingLiveData: LiveData<DataState<List<Cell>>>
        get() {
            return _bookingLiveData
        }

    /**
     * Each call replaces the repository LiveData source (a view created again calls this again);
     * nothing is posted when the repository returns null.
     */
    fun getBookingHistory() {
        val bookingLiveData = BookingRepository.getCurrentUserBookings()
        bookingLiveData?.let { liveData ->
            _bookingLiveData.apply {
                // Removing first lets a repeated call add the same LiveData again, since
                // MediatorLiveData rejects a source that is already added with a different
                // observer.
                removeSource(liveData)
                addSource(liveData) {
                    if (it.isSuccessful()) {
                        prepareList(it.data())
                        postValue(DataState.Success(bookingList))
                    } else
                        postValue(it.error().toFailureDataState())
                }
            }
        }
    }

    private fun prepareList(data: List<BookingWrap>?) {
        // Newest first; only bookings whose time is before now, or that have no time, are kept.
        bookingList = data?.sortedByDescending { it.booking.time }?.filter { wrap ->
            wrap.booking.time?.toDate()?.before(Date()) ?: true
        }?.map { wrap ->
            val bookingTime = wrap.booking.time
            // a past session still marked as booked is shown as completed or missed
            val status = when {
                wrap.booking.status.equals(BookingStatus.BOOKED.value) -> {
                    // Future bookings are already filtered out, so only a booking with no time
                    // reaches the BOOKED branch.
                    if (bookingTime?.toDate()?.before(Date()) == true) {
                        // Completed needs both clientTs and trainerTs; if either is missing the
                        // session counts as missed.
                        if (wrap.booking.clientTs != null && wrap.booking.trainerTs != null)
                            BookingStatus.COMPLETED.value
                        else
                            BookingStatus.MISSED.value
                    } else {
                        BookingStatus.BOOKED.value
                    }
                }
                else -> {
                    // Other statuses pass through unchanged, and a null status becomes an empty
                    // string.
                    wrap.booking.status ?: ""
                }
            }

            val bookingDate =
                DateHelper.parseDate(bookingTime?.toDate(), "yyyy-MM-dd") ?: ""
            val bookingTimeText =
                DateHelper.parseDate(bookingTime?.toDate(), "EEE, hh:mm aaa") ?: ""
            LiveSessionBookingCell(
                bookingDate,
                bookingTimeText,
                wrap.booking.duration ?: 0,
                status
            )
        }?.toMutableList() ?: mutableListOf()
    }
}
