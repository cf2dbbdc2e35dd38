/*
 * Wraps one FeedbackChannel so it can be shown as a list row.
 */
package com.seltafen.fitness.account

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.FeedbackChannel

data class FeedbackChannelCell(val channel: FeedbackChannel) : Cell
