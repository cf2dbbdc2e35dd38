/*
 * Carries the fields that every chat message cell shares, and is itself a list cell.
 */
package com.seltafen.fitness.modules.chat.legacy.local.cells

import com.seltafen.fitness.modules.chat.legacy.local.MediaData
import com.seltafen.fitness.ui.cell.Cell
import com.google.firebase.Timestamp
import com.google.firebase.firestore.ServerTimestamp

/**
 * All parameters have defaults, which gives Firestore a no-arg constructor. A null timestamp is
 * filled in by the server on write.
 */
open class BaseMessage(
    @ServerTimestamp var timestamp: Timestamp? = null,
    val body: String = "",
    val authorId: String = "",
    val type: String = "",
    val media: MediaData = MediaData()
) : Cell
