/*
 * Bundles one call member's state, name and optional Twilio tracks, participant and room.
 */
package com.seltafen.fitness.ui.livesession.viewmodel

import com.twilio.video.AudioTrack
import com.twilio.video.Participant
import com.twilio.video.Room
import com.twilio.video.VideoTrack

/**
 * Every field is a var, so the data class's equals and hashCode change whenever any field is
 * reassigned.
 */
data class Member(
    var callState: CallState,
    var userName: String?,
    var profilePic: String? = null,
    var audioTrack: AudioTrack? = null,
    var videoTrack: VideoTrack? = null,
    var participant: Participant? = null,
    var room: Room? = null,
)
