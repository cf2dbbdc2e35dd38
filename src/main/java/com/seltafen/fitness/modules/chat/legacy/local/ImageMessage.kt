/*
 * Image chat message stored in Firestore; null timestamp and _uat take the server's time on write,
 * and media defaults to an empty MediaData.
 */
package com.seltafen.fitness.modules.chat.legacy.local

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

data class ImageMessage(
    @ServerTimestamp
    val timestamp: Date?,
    @ServerTimestamp
    val _uat: Date?,
    val authorId : String,
    val type : String= "",
    val media: MediaData = MediaData()
)
