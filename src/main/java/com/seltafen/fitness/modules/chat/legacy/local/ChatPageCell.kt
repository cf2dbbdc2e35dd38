/*
 * One chat list row, usable wherever a Cell is expected.
 */
package com.seltafen.fitness.modules.chat.legacy.local

import com.seltafen.fitness.ui.cell.Cell
import java.util.Date

/**
 * A plain class, not a data class, so equality is by reference; only date is mutable.
 */
class ChatPageCell(val id: String, val authorId: String = "", val body: String = "", var date: Date? = null,
                   val type: String = "", val isSent: Boolean = true, val media: MediaData = MediaData()) : Cell
