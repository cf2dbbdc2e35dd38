/*
 * Audio chat message for Firestore; both Date fields carry ServerTimestamp, so the server fills
 * them when written as null.
 */
package com.seltafen.fitness.modules.chat.legacy.local

import com.google.firebase.firestore.ServerTimestamp

import java.util.Date

data class AttachmentAudioMessage(
    @ServerTimestamp
    val timestamp: Date?,
    @ServerTimestamp
    val _uat: Date?,
    val body: String = "",
    val authorId: String,
    val type: String = "",
    val attachment: AttachmentAudioData = AttachmentAudioData()
)
