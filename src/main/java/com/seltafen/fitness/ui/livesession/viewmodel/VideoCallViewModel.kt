/*
 * Runs one video call session. begin builds the local member from the microphone and front-camera
 * tracks, gets a Firebase ID token and requests a room token, and the result is posted to
 * twilioLD. connect takes a token and room name and opens a Twilio room with the local tracks. Its
 * room listener and participant listener keep localMember and the remoteMembers list current,
 * matching remote members by participant sid. Every change reaches observers through postValue, so
 * callbacks and the coroutine can report from any thread. disconnect releases the local tracks and
 * sets isHangUp, so a connection that finishes afterwards is dropped.
 */
package com.seltafen.fitness.ui.livesession.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.livesession.CameraCapturerCompat
import com.seltafen.repository.api.VideoCallApi
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.model.livesession.RoomTokenRequest
import com.seltafen.repository.model.livesession.RoomTokenResponse
import com.seltafen.repository.prefs.AppPreference
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.squareup.moshi.Moshi
import com.twilio.video.AudioCodec
import com.twilio.video.ConnectOptions
import com.twilio.video.H264Codec
import com.twilio.video.IsacCodec
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoCodec

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.launch

import timber.log.Timber

import tvi.webrtc.VideoCapturer

/**
 * Uses app for the context behind the tracks and Video.connect, videoCallApi for the room token
 * request, and appPreference for the trainer id and the permission-asked flags. launch in
 * fetchRoomToken is called without a receiver, so it runs in the coroutine scope that
 * BaseScopeViewModel provides.
 */
class VideoCallViewModel(
    val app: Application,
    private val videoCallApi: VideoCallApi,
    private val appPreference: AppPreference
) : BaseScopeViewModel(app) {
    private val TAG = VideoCallViewModel::class.java.simpleName
    /**
     * Holds the latest Room given to any listener callback. nullify clears it, and disconnect acts
     * only while it is non-null.
     */
    private var room: Room? = null
    /**
     * Set by begin. Until then every toggle, track lookup and onConnected update is skipped
     * through the safe calls.
     */
    private var localMember: Member? = null
    /**
     * Remote members, looked up by participant sid. Entries are never removed in this class, so a
     * participant who leaves stays in the list with the DISCONNECTED state.
     */
    private val remoteMembers = ArrayList<Member>()
    /**
     * Saved by connect together with roomName, so onDisconnected can call connect again with the
     * same values when it sees the handled error code.
     */
    private var roomToken: String? = null
    private var roomName: String? = null
    var bookingId: String? = null
    /**
     * Set by disconnect and not reset in this class. onConnected checks it and closes a room that
     * finished joining after the hang-up.
     */
    var isHangUp = false

    val roomLD = MutableLiveData<Room?>()
    val localMemberLD = MutableLiveData<Member?>()
    /**
     * Carries one remote member at a time. With several participants each post replaces the last,
     * and posts made before the main thread runs collapse into the final value.
     */
    val remoteMemberLD = MutableLiveData<Member?>()
    /**
     * Outcome of the room token request: the response body on success, or an Exception whose
     * message is the text shown for the failure.
     */
    val twilioLD = MutableLiveData<Resource<RoomTokenResponse>>()
    /**
     * Posted with true when the room drops with an exception and no retry is made.
     */
    val disconnectException = MutableLiveData<Event<Boolean>>()
    var isLocalBlockPrimary: Boolean = true

    /**
     * Created on first use by begin, currentCameraSource or requestSwitchCamera, starting on the
     * front camera. The same capturer feeds every local video track that begin creates.
     */
    private val cameraCapturerCompat: CameraCapturerCompat by lazy {
        CameraCapturerCompat(app, CameraCapturerCompat.Source.FRONT_CAMERA)
    }

    /**
     * Callbacks for the room opened by connect. Each one stores the room it receives and posts the
     * room or member changes, so observers follow the connection state.
     */
    private val twilioRoomListener: Room.Listener = object : Room.Listener {

        override fun onRecordingStarted(room: Room) {
        }

        override fun onRecordingStopped(room: Room) {
        }

        override fun onParticipantDisconnected(
            room: Room,
            remoteParticipant: RemoteParticipant
        ) {
            Log.d(TAG, "twilioRoomListener-> onParticipantDisconnected")
            this@VideoCallViewModel.room = room
            // Reuses the member with the same sid. If there is none, a DISCONNECTED entry is
            // added, so observers still get a member for a participant this class never saw
            // connect.
            val member = remoteMembers.filter { member ->
                member.participant?.sid == remoteParticipant.sid
            }.let {
                if (it.lastIndex >= 0) {
                    it[0]
                } else {
                    val disconnectedMember = Member(
                        callState = CallState.DISCONNECTED, userName = remoteParticipant.identity,
                        participant = remoteParticipant, room = room
                    )
                    remoteMembers.add(disconnectedMember)
                    disconnectedMember
                }
            }
            // Also needed for the reused case, where the entry may still hold CONNECTED.
            member.callState = CallState.DISCONNECTED
            member.participant = remoteParticipant
            postRemoteMember(member)
        }

        // Only the room is posted here. The local member keeps whatever state it had, for example
        // CONNECTING from begin.
        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            Log.d(
                TAG,
                "twilioRoomListener-> onConnectFailure $twilioException"
            )
            this@VideoCallViewModel.room = room
            postRoom(room)
        }

        // Restores CONNECTED after onReconnecting set RECONNECTING.
        override fun onReconnected(room: Room) {
            Log.d(TAG, "twilioRoomListener-> onReconnected")
            this@VideoCallViewModel.room = room
            localMember?.callState = CallState.CONNECTED
            postLocalMember()
            postRoom(room)
        }

        override fun onParticipantConnected(
            room: Room,
            remoteParticipant: RemoteParticipant
        ) {
            Log.d(
                TAG,
                "twilioRoomListener-> onParticipantConnected"
            )
            this@VideoCallViewModel.room = room
            // The sid lookup lets a participant who leaves and rejoins reuse the same Member
            // instead of getting a second entry.
            remoteMembers.filter { member ->
                member.participant?.sid == remoteParticipant.sid
            }.let {
                val member = if (it.lastIndex >= 0) {
                    it[0]
                } else {
                    remoteParticipant.setListener(this@VideoCallViewModel.participantListener)
                    val connectedMember = Member(
                        callState = CallState.CONNECTED, userName = remoteParticipant.identity,
                        participant = remoteParticipant, room = room
                    )
                    remoteMembers.add(connectedMember)
                    connectedMember
                }
                member.callState = CallState.CONNECTED
                member.participant = remoteParticipant
                // The listener routes this participant's track subscriptions and enable changes
                // into updateRemoteMember.
                remoteParticipant.setListener(this@VideoCallViewModel.participantListener)
                postRemoteMember(member)
            }
        }

        override fun onConnected(room: Room) {
            Log.d(
                TAG,
                "twilioRoomListener-> onConnected"
            )
            // A hang-up during joining has already released the tracks, so a room that connects
            // late is closed instead of being kept.
            if (this@VideoCallViewModel.isHangUp) {
                room.disconnect()
            } else {
                this@VideoCallViewModel.room = room

                localMember?.participant = room.localParticipant
                localMember?.callState = CallState.CONNECTED
                localMember?.participant = room.localParticipant
                // Publishes the local camera track through the room's local participant once it
                // exists.
                localMember?.videoTrack?.let {
                    (localMember?.participant as? LocalParticipant)?.publishTrack(it as LocalVideoTrack)
                }
                postRoom(room)
                postLocalMember()

                // Only the first remote participant becomes a member. With nobody in the room, an
                // empty DISCONNECTED placeholder is posted so the remote view still receives a
                // value.
                room.remoteParticipants.firstOrNull()?.let { participant ->
                    this@VideoCallViewModel.addRemoteParticipant(participant)
                } ?: this@VideoCallViewModel.postRemoteMember(makeInitialRemoteMember())
            }
        }

        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            Log.d(
                TAG,
                "twilioRoomListener-> onDisconnected $twilioException"
            )
            this@VideoCallViewModel.room = room
            postRoom(room)
            // A null exception leads only to nullify. With an exception, the handled code retries
            // and every other code signals disconnectException.
            twilioException?.let { exception ->

                // Error code 53405 retries the connection with the last token and room name
                if ((roomToken != null && roomName != null) &&
                    exception.code == 53405
                ) {
                    // The !! calls rest on the null check in the same condition. Smart casts are
                    // not possible here because these are mutable class properties.
                    connect(roomToken!!, roomName!!)
                } else {
                    disconnectException.postValue(Event(true))
                }
            } ?: nullify()
        }

        // The local member shows RECONNECTING until onReconnected or onDisconnected follows.
        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            Log.d(
                TAG,
                "twilioRoomListener-> onReconnecting $twilioException"
            )
            this@VideoCallViewModel.room = room
            localMember?.callState = CallState.RECONNECTING
            postLocalMember()
            postRoom(room)
        }
    }

    /**
     * The only codec listed in connect's preferred audio codecs. getVideoCodec does the same for
     * video.
     */
    private fun getAudioCodec(): AudioCodec {
        return IsacCodec()
    }

    private fun getVideoCodec(): VideoCodec {
        return H264Codec()
    }

    /**
     * Reading it creates the capturer if begin has not run yet.
     */
    val currentCameraSource: CameraCapturerCompat.Source
        get() = cameraCapturerCompat.cameraSource

    /**
     * The tracks come from the member built by begin, so begin should run first. Video.connect
     * returns the Room at once while joining continues, and the outcome arrives through
     * twilioRoomListener. roomToken and roomName are stored first so a later retry can reuse them.
     */
    fun connect(token: String, roomName: String) {
        roomToken = token
        this.roomName = roomName

        val connectOptionsBuilder = ConnectOptions.Builder(token)
            .roomName(roomName)
            .apply {
                audioTracks(listOf(localMember?.audioTrack as? LocalAudioTrack))
                videoTracks(listOf(localMember?.videoTrack as? LocalVideoTrack))
                enableAutomaticSubscription(true)
                preferAudioCodecs(listOf(getAudioCodec()))
                preferVideoCodecs(listOf(getVideoCodec()))
            }

        val room = Video.connect(
            app.baseContext,
            connectOptionsBuilder.build(),
            twilioRoomListener
        )
        roomLD.postValue(room)
        // Participants already listed on the returned room get a CONNECTED member and the
        // participant listener right away.
        if (room.remoteParticipants.isNotEmpty()) {
            room.remoteParticipants.forEach {
                val remoteMember = Member(
                    CallState.CONNECTED, it.identity,
                    "", participant = it, room = room
                )
                it.setListener(participantListener)
                remoteMembers.add(remoteMember)
                postRemoteMember(remoteMember)
            }
        }
    }

    /**
     * Placeholder with no name, tracks or participant, posted by onConnected when the room has no
     * remote participant yet.
     */
    private fun makeInitialRemoteMember(): Member {
        return Member(
            CallState.DISCONNECTED,
            "",
            "",
            null, null, null,
            room = room
        )
    }

    /**
     * Both tracks start with enabled equal to enable, so begin(id, false) starts muted with the
     * camera off, and toggleMute or toggleVideo turns them on later. Track names carry the current
     * time in milliseconds. id goes into RoomTokenRequest together with the stored trainer id.
     */
    fun begin(id: String, enable: Boolean = true) {
        // Falls back to a fixed name when there is no current user or profile name.
        val name = UserRepository.getCurrentUser()?.user?.profile?.name ?: "No name"
        localMember = Member(
            callState = CallState.CONNECTING, userName = name,
            audioTrack = LocalAudioTrack.create(
                app.baseContext, enable,
                "microphone-${System.currentTimeMillis()}"
            ),
            videoTrack = LocalVideoTrack.create(
                app.baseContext,
                enable, (cameraCapturerCompat as VideoCapturer),
                "camera-${System.currentTimeMillis()}"
            )
        )

        postLocalMember()
        // With no signed-in Firebase user, or with a success that carries no token, nothing is
        // requested and twilioLD is not posted. getIdToken(false) may return the cached token
        // without refreshing it.
        FirebaseAuth.getInstance().currentUser?.let { firebaseUser ->
            firebaseUser.getIdToken(false)?.addOnSuccessListener(object :
                OnSuccessListener<GetTokenResult> {
                override fun onSuccess(result: GetTokenResult?) {
                    result?.token?.let { fbToken ->
                        fetchRoomToken(fbToken, id)
                    }
                }
            })?.addOnFailureListener {
                twilioLD.postValue(Resource(Exception("Failed to connect. Please try again later")))
            }
        }
    }

    /**
     * Sends the request, turns the response or error into a Result, then maps that to twilioLD.
     */
    private fun fetchRoomToken(
        fbToken: String,
        id: String
    ) {
        launch {
            val tokenResponse = videoCallApi.getRoomToken(
                fbToken
                , RoomTokenRequest(appPreference.getTrainerId(), id)
            )

            val result = try {
                // Awaiting inside the try means network and request errors arrive in the catch
                // below as a Failure.
                val asyncResult = tokenResponse.await()
                if (asyncResult.isSuccessful) {
                    Result.Success(asyncResult.body(), asyncResult.code())
                } else {
                    // The error body is read once and then parsed in three formats. Each parse
                    // catches its own error, so one format that does not match does not stop the
                    // others.
                    val errorBodyString = asyncResult.errorBody()?.source()?.readUtf8()
                    Timber.e(errorBodyString)
                    val moshi = Moshi.Builder().build()

                    var defaultErrorMessage: String? = null
                    val defaultErrorResponseAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    defaultErrorMessage = try {
                        defaultErrorResponseAdapter.fromJson(errorBodyString)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    var dynamicErrorMessage: String? = null
                    val dynamicErrorAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    dynamicErrorMessage = try {
                        // Joins every message of every field. For example, errors whose values are
                        // [x, y] and [z] give "x, y, z".
                        dynamicErrorAdapter.fromJson(errorBodyString)!!.errors.values.flatten()
                            .joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    var errorMessage: Map<String, String> = mapOf()
                    val jsonApiErrorAdapter =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = try {
                        jsonApiErrorAdapter.fromJson(errorBodyString)
                    } catch (ex: Exception) {
                        null
                    }
                    val errorCode = asyncResult.code()
                    val jsonApiErrors = jsonApiErrorResponse?.errorList
                    // JSON:API errors take precedence. Each one becomes a parameter-to-detail
                    // entry, with an empty key when there is no source parameter. associate keeps
                    // the last detail for a repeated parameter.
                    if (jsonApiErrors != null) {
                        errorMessage = jsonApiErrors.associate { error ->
                            (error.source?.parameter
                                ?: "") to error.detail.capitalize()
                        }
                        Result.Failure(RequestException(errorCode, errorMessage))
                    } else {
                        // Otherwise a single entry under the empty key holds the default message,
                        // or else the joined dynamic messages, or else an empty string.
                        errorMessage = mapOf(
                            "" to (defaultErrorMessage
                                ?: (dynamicErrorMessage ?: ""))
                        )
                        Result.Failure(
                            RequestException(
                                errorCode,
                                errorMessage
                            )
                        )
                    }
                }
            } catch (exception: Exception) {
                // Common connectivity exceptions are not logged, but every exception still becomes
                // a Failure.
                if (exception !is UnknownHostException
                    && exception !is SocketException
                    && exception !is SocketTimeoutException
                    && exception !is TimeoutException
                    && exception !is ConnectException
                ) {
                    Timber.tag("Network Request").e(exception)
                }
                Result.Failure(exception)
            }

            // A success with a null body posts nothing. A body with success false posts its own
            // message or a fixed fallback.
            if (result is Result.Success) {
                result?.body?.let {
                    result.body?.let { body ->
                        if (body.success) {
                            result.body?.let { body ->
                                twilioLD.postValue(Resource(body))
                            }
                        } else {
                            twilioLD.postValue(Resource(Exception(body.message ?: "Failed to get token and room name from bff")))
                        }
                    }
                }
            } else {
                // Every Failure, whatever message was parsed, reaches twilioLD as the same generic
                // text.
                twilioLD.postValue(Resource(Exception("Failed to connect. Please try again later")))
            }
        }
    }

    private fun postRoom(room: Room) {
        roomLD.postValue(room)
    }

    private fun postRemoteMember(member: Member?) {
        remoteMemberLD.postValue(member)
    }

    /**
     * Posts the same object each time, so observers read its changed fields rather than a new
     * instance.
     */
    internal fun postLocalMember() {
        localMemberLD.postValue(localMember)
    }

    /**
     * Flips the microphone track's enabled flag and reposts the local member so observers see the
     * new isEnabled. toggleVideo does the same for the camera track.
     */
    fun toggleMute() {
        localMember?.audioTrack?.run {
            (this as? LocalAudioTrack)?.enable(!isEnabled)
        }
        postLocalMember()
    }

    fun toggleVideo() {
        localMember?.videoTrack?.run {
            (this as? LocalVideoTrack)?.enable(!isEnabled)
        }
        postLocalMember()
    }

    /**
     * Returns false when begin has not run yet.
     */
    fun isLocalVideoEnabled(): Boolean {
        return localMember?.videoTrack?.isEnabled ?: false
    }

    /**
     * Acts on the shared capturer, so the running local video track follows the switch.
     */
    fun requestSwitchCamera() {
        cameraCapturerCompat.switchCamera()
    }

    /**
     * Takes only the first video publication and the first audio publication, and only if each is
     * already subscribed. Later subscriptions are filled in by participantListener through
     * updateRemoteMember.
     */
    private fun addRemoteParticipant(remoteParticipant: RemoteParticipant) {
        var videoTrack: RemoteVideoTrack? = null
        var audioTrack: RemoteAudioTrack? = null
        remoteParticipant.setListener(participantListener)

        remoteParticipant.remoteVideoTracks?.firstOrNull()?.let { remoteVideoTrackPublication ->
            if (remoteVideoTrackPublication.isTrackSubscribed) {
                videoTrack = remoteVideoTrackPublication.remoteVideoTrack
            }
        }

        remoteParticipant.remoteAudioTracks?.firstOrNull()?.let { remoteAudioTrackPublication ->
            if (remoteAudioTrackPublication.isTrackSubscribed) {
                audioTrack = remoteAudioTrackPublication.remoteAudioTrack
            }
        }

        val member = Member(
            CallState.CONNECTED, remoteParticipant.identity,
            "", audioTrack, videoTrack, remoteParticipant, room
        )
        remoteMembers.add(member)
        remoteMemberLD.postValue(member)
    }

    /**
     * Null arguments leave the stored tracks as they are, so a call with two nulls just reposts
     * the member. That is how enabled and disabled events refresh the UI. Participants not in
     * remoteMembers are ignored.
     */
    private fun updateRemoteMember(
        participant: RemoteParticipant,
        videoTrack: RemoteVideoTrack?,
        audioTrack: RemoteAudioTrack?
    ) {
        remoteMembers.firstOrNull { member ->
            member.participant?.sid == participant.sid
        }?.let { member ->
            videoTrack?.let { member.videoTrack = it }
            audioTrack?.let { member.audioTrack = it }
            postRemoteMember(member)
        }
    }

    /**
     * Unlike updateRemoteMember, a null argument here clears the stored video track.
     */
    private fun updateRemoteMemberVideo(
        participant: RemoteParticipant,
        videoTrack: RemoteVideoTrack?
    ) {
        remoteMembers.firstOrNull { member ->
            member.participant?.sid == participant.sid
        }?.let { member ->
            member.videoTrack = videoTrack
            postRemoteMember(member)
        }
    }

    /**
     * Attached to each remote participant. Only the subscribe, unsubscribe and enabled or disabled
     * callbacks change members; the others just log.
     */
    private val participantListener: RemoteParticipant.Listener = object :
        RemoteParticipant.Listener {
        override fun onAudioTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
            Log.d(TAG, "participantListener-> onAudioTrackPublished")
        }

        override fun onAudioTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication
        ) {
            Log.d(TAG, "participantListener-> onAudioTrackUnpublished")

        }

        override fun onVideoTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
            Log.d(TAG, "participantListener-> onVideoTrackPublished")
        }

        override fun onVideoTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication
        ) {
            Log.d(TAG, "participantListener-> onVideoTrackUnpublished")
        }

        override fun onAudioTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {
            Log.d(TAG, "participantListener-> onAudioTrackSubscribed")
            updateRemoteMember(remoteParticipant, null, remoteAudioTrack)
        }

        override fun onAudioTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            twilioException: TwilioException
        ) {
            Log.d(TAG, "participantListener-> onAudioTrackSubscriptionFailed")

        }

        override fun onAudioTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {
            Log.d(TAG, "participantListener-> onAudioTrackUnsubscribed")
            updateRemoteMember(remoteParticipant, null, remoteAudioTrack)
        }

        override fun onVideoTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            Log.d(TAG, "participantListener-> onVideoTrackSubscribed")
            updateRemoteMember(remoteParticipant, remoteVideoTrack, null)
        }

        override fun onVideoTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            twilioException: TwilioException
        ) {
            Log.d(TAG, "participantListener-> onVideoTrackSubscriptionFailed")

        }

        override fun onVideoTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            Log.d(TAG, "participantListener-> onVideoTrackUnsubscribed")
            updateRemoteMemberVideo(remoteParticipant, null)
        }

        override fun onDataTrackPublished(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication
        ) {
            Log.d(TAG, "participantListener-> onDataTrackPublished")

        }

        override fun onDataTrackUnpublished(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication
        ) {
            Log.d(TAG, "participantListener-> onDataTrackUnpublished")

        }

        override fun onDataTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack
        ) {
            Log.d(TAG, "participantListener-> onDataTrackSubscribed")

        }

        override fun onDataTrackSubscriptionFailed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            twilioException: TwilioException
        ) {
            Log.d(TAG, "participantListener-> onDataTrackSubscriptionFailed")

        }

        override fun onDataTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteDataTrackPublication: RemoteDataTrackPublication,
            remoteDataTrack: RemoteDataTrack
        ) {
            Log.d(TAG, "participantListener-> onDataTrackUnsubscribed")

        }

        override fun onAudioTrackEnabled(remoteParticipant: RemoteParticipant, publication: RemoteAudioTrackPublication) {
            Log.d(TAG, "participantListener-> onAudioTrackEnabled")
            updateRemoteMember(remoteParticipant, null, null)
        }

        override fun onAudioTrackDisabled(remoteParticipant: RemoteParticipant, publication: RemoteAudioTrackPublication) {
            Log.d(TAG, "participantListener-> onAudioTrackDisabled")
            updateRemoteMember(remoteParticipant, null, null)
        }

        override fun onVideoTrackEnabled(remoteParticipant: RemoteParticipant, publication: RemoteVideoTrackPublication) {
            Log.d(TAG, "participantListener-> onVideoTrackEnabled")
            updateRemoteMember(remoteParticipant, null, null)
        }

        override fun onVideoTrackDisabled(remoteParticipant: RemoteParticipant, publication: RemoteVideoTrackPublication) {
            Log.d(TAG, "participantListener-> onVideoTrackDisabled")
            updateRemoteMember(remoteParticipant, null, null)
        }

    }

    /**
     * Drops the room and local participant references but keeps the tracks and remoteMembers.
     */
    fun nullify() {
        room = null
        localMember?.participant = null
    }

    /**
     * Releases both local tracks right after asking the room to disconnect. If the room then
     * reports onDisconnected without an exception, nullify runs again and clears references that
     * are already null.
     */
    fun disconnect() {
        room?.disconnect()
        (localMember?.audioTrack as? LocalAudioTrack)?.release()
        (localMember?.videoTrack as? LocalVideoTrack)?.release()
        isHangUp = true
        nullify()
    }

    /**
     * Reads the stored flag for whether camera permission was already requested. The setters and
     * the microphone pair below write and read AppPreference the same way.
     */
    fun isCameraPermissionAsked(): Boolean = appPreference.getCamera_permission_asked()

    fun setCameraPermissionAsked(bool: Boolean) {
        appPreference.setCamera_permission_asked(bool)
    }

    fun isMicPermissionAsked(): Boolean = appPreference.getMic_permission_asked()

    fun setMicPermissionAsked(bool: Boolean) {
        appPreference.setMic_permission_asked(bool)
    }

}
