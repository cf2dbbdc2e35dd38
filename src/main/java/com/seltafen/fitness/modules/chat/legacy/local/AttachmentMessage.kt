/*
 * Firestore chat message holding an AttachmentData plus a sub_type; null Date fields are filled
 * with server timestamps on write.
 */
package com.seltafen.fitness.modules.chat.legacy.local

import com.google.firebase.firestore.ServerTimestamp

import java.util.Date

data class AttachmentMessage(
    @ServerTimestamp
    val timestamp: Date?,
    @ServerTimestamp
    val _uat: Date?,
    val body: String = "",
    val authorId: String,
    val type: String = "",
    val sub_type: String = "",
    val attachment: AttachmentData = AttachmentData()
)
