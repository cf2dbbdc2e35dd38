/*
 * Declares five POST calls, each returning a Deferred that resolves to the raw Retrofit Response
 * and each carrying the user token in the fb-token header. Four calls cover checking availability,
 * booking, cancelling and rescheduling, and the last fetches the room token needed to join a
 * booked call.
 */
package com.seltafen.repository.api

import com.seltafen.repository.model.livesession.RoomTokenRequest
import com.seltafen.repository.model.livesession.RoomTokenResponse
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
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Retrofit service for booking video calls with the trainer and joining their rooms; every call
 * needs the user's token.
 */
interface VideoCallApi {

    /**
     * Callers await the Deferred; an HTTP error arrives as an unsuccessful Response, not an
     * exception.
     */
    @POST("rpc/videoCallAvailability")
    fun getAvailabilityForDatesAsync(
        @Header("fb-token") token: String,
        @Body body: CheckAvailabilityRequest
    ): Deferred<Response<CheckAvailabilityResponse>>

    @POST("rpc/bookVideoCall")
    fun bookVideoCallSessionAsync(
        @Header("fb-token") token: String,
        @Body body: BookVideoCallRequest
    ): Deferred<Response<BookVideoCallResponse>>

    @POST("rpc/cancelVideoCall")
    fun cancelBookingAsync(
        @Header("fb-token") token: String,
        @Body body: CancelVideoCallRequest
    ): Deferred<Response<CancelVideoCallResponse>>

    @POST("rpc/rescheduleVideoCall")
    fun rescheduleBookingAsync(
        @Header("fb-token") token: String,
        @Body body: RescheduleVideoCallRequest
    ): Deferred<Response<RescheduleVideoCallResponse>>

    /**
     * The body's cid and book_id pick the room; the answer's data holds its token and room name.
     */
    @POST("rpc/videoCallRoomToken")
    fun getRoomToken(
        @Header("fb-token") token: String,
        @Body body: RoomTokenRequest
    ): Deferred<Response<RoomTokenResponse>>
}
