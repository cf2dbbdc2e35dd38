/*
 * Publishes one booking for the upcoming-session screen. Whenever the repository's bookings load
 * succeeds, it looks up the booking with bookingId, or the latest upcoming booking when bookingId
 * is null. The result is posted as DataState.Success, whose data may be null.
 */
package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.core.BookingRepository

class LiveSessionUpcomingViewModel(val app: Application) : BaseScopeViewModel(app) {

    private val _bookingLiveData by lazy { MediatorLiveData<DataState<BookingWrap?>?>() }
    public var bookingId: String? = null
    val bookingLiveData: LiveData<DataState<BookingWrap?>?>
        get() {
            return _bookingLiveData
        }

    fun getBookingHistory() {
        val bookingLiveData = BookingRepository.getCurrentUserBookings()
        bookingLiveData?.let { liveData ->
            _bookingLiveData.apply {
                // Removing first lets a repeated call add the same source again without
                // MediatorLiveData rejecting it.
                removeSource(liveData)
                addSource(liveData) {
                    if (it.isSuccessful()) {
                        // bookingId is read at emission time, so changing it affects the next
                        // emission.
                        val bookingById = if (bookingId != null)
                            BookingRepository.getBookingById(bookingId as String)
                        else
                            BookingRepository.getLatestUpcomingBooking()
                        postValue(DataState.Success(bookingById))
                    } else
                        postValue(it.error().toFailureDataState())
                }
            }
        }
    }
}
