/*
 * Bundles an updated chat cell list with how it changed.
 */
package com.seltafen.fitness.modules.chat.legacy.local

import com.seltafen.fitness.ui.cell.Cell

/**
 * The -1 default for indexUpdated lies outside any valid list index.
 */
data class ChatResult(val chatList: List<Cell>, val type: ListChangeType, val isScrollToBottom: Boolean,
                      val indexUpdated: Int = -1, val updateSeenView: Boolean = false)
