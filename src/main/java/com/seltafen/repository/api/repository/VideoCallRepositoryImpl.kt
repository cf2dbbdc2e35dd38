/*
 * Implements VideoCallRepository by forwarding each of its four calls to the matching VideoCallApi
 * method, with the token and body untouched, and returning that Deferred Response as is. It holds
 * no state beyond the API reference, so every call goes straight to VideoCallApi. The companion
 * holds the numeric status codes for booking results, kept apart from the calls themselves.
 */
package com.seltafen.repository.api.repository

import com.seltafen.repository.api.VideoCallApi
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

class VideoCallRepositoryImpl(private val videoCallApi: VideoCallApi) : VideoCallRepository {

    /**
     * These are constants in a companion, so callers can compare a booking status against
     * VideoCallRepositoryImpl.BOOK_CALL_STATUS_OKAY and the others without an instance. Each code
     * has a distinct value, so the branches of a when over them never overlap.
     */
    companion object {
        const val BOOK_CALL_STATUS_DEFAULT = 200
        const val BOOK_CALL_STATUS_OKAY = 0
        const val BOOK_CALL_STATUS_FEATURE_UNAVAILABLE = 3001
        const val BOOK_CALL_STATUS_QUOTA_EXHAUSTED = 3002
        const val BOOK_CALL_STATUS_SLOT_INVALIDATED = 3003
    }

    override fun getAvailabilityForDatesAsync(
        token: String,
        body: CheckAvailabilityRequest
    ): Deferred<Response<CheckAvailabilityResponse>> {
        return videoCallApi.getAvailabilityForDatesAsync(token, body)
    }

    override fun bookVideoCallSessionAsync(
        token: String,
        body: BookVideoCallRequest
    ): Deferred<Response<BookVideoCallResponse>> {
        return videoCallApi.bookVideoCallSessionAsync(token, body)
    }

    override fun cancelBookingAsync(
        token: String,
        body: CancelVideoCallRequest
    ): Deferred<Response<CancelVideoCallResponse>> {
        return videoCallApi.cancelBookingAsync(token, body)
    }

    override fun rescheduleBookingAsync(
        token: String,
        body: RescheduleVideoCallRequest
    ): Deferred<Response<RescheduleVideoCallResponse>> {
        return videoCallApi.rescheduleBookingAsync(token, body)
    }
}
