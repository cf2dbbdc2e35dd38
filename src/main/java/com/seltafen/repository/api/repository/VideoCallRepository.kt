/*
 * Declares the video-call operations: checking availability for dates, booking, cancelling and
 * rescheduling a booking. Each method takes an auth token and a typed request body. It returns a
 * Deferred Retrofit Response, which the caller awaits and then checks for status and body.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.model.videocall.BookVideoCallRequest
import com.seltafen.repository.model.videocall.BookVideoCallResponse
import com.seltafen.repository.model.videocall.CancelVideoCallRequest
import com.seltafen.repository.model.videocall.CancelVideoCallResponse
import com.seltafen.repository.model.videocall.CheckAvailabilityRequest
import com.seltafen.repository.model.videocall.CheckAvailabilityResponse
import com.seltafen.repository.model.videocall.RescheduleVideoCallRequest
import com.seltafen.repository.model.videocall.RescheduleVideoCallResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response

/**
 * Every method name ends in Async because the method returns a Deferred instead of suspending.
 */
interface VideoCallRepository {

    fun getAvailabilityForDatesAsync(
        token: String,
        body: CheckAvailabilityRequest
    ): Deferred<Response<CheckAvailabilityResponse>>

    fun bookVideoCallSessionAsync(
        token: String,
        body: BookVideoCallRequest
    ): Deferred<Response<BookVideoCallResponse>>

    fun cancelBookingAsync(
        token: String,
        body: CancelVideoCallRequest
    ): Deferred<Response<CancelVideoCallResponse>>

    fun rescheduleBookingAsync(
        token: String,
        body: RescheduleVideoCallRequest
    ): Deferred<Response<RescheduleVideoCallResponse>>
}
