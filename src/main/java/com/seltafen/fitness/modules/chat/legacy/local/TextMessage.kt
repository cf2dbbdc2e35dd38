/*
 * Text chat message stored in Firestore; when timestamp or _uat is null on write, Firestore fills
 * in the server's time.
 */
package com.seltafen.fitness.modules.chat.legacy.local

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

data class TextMessage(
    @ServerTimestamp
    val timestamp: Date?,
    @ServerTimestamp
    val _uat: Date?,
    val body: String = "",
    val authorId: String = "",
    val type: String = "",
)
