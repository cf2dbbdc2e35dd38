/*
 * Models a chat message that carries a video attachment, with Firestore server-assigned
 * timestamps.
 */
package com.seltafen.fitness.modules.chat.legacy.local

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

data class AttachmentVideoMessage(@ServerTimestamp val timestamp: Date?,
                                  @ServerTimestamp val _uat: Date?,
                                  val body: String = "",
                                  val authorId: String,
                                  val type: String = "",
                                  val attachment: AttachmentVideoData = AttachmentVideoData())
