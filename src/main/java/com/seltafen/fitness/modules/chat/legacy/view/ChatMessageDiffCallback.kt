/*
 * Tells the paging adapter when two chat messages are the same row and when a row must be redrawn.
 * Identity comes from the message id, and content comes from a fixed set of fields.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import androidx.recyclerview.widget.DiffUtil

import com.seltafen.repository.db.entities.UserChatMessage

/**
 * The internal constructor limits creating instances to this module.
 */
class ChatMessageDiffCallback internal constructor() : DiffUtil.ItemCallback<UserChatMessage>() {
  /**
   * Rows match by id alone, so content changes animate in place rather than as insert plus remove.
   */
  override fun areItemsTheSame(oldItem: UserChatMessage, newItem: UserChatMessage): Boolean {
    // Equal ids with different compared fields give a change event for the same row.
    return oldItem.id == newItem.id
  }

  /**
   * Only these fields are compared, so a change to any other field redraws no row.
   */
  override fun areContentsTheSame(
    oldItem: UserChatMessage,
    newItem: UserChatMessage
  ): Boolean {
    // Download status and percent are compared so the progress display refreshes while media
    // downloads.
    return oldItem.media?.completed == newItem.media?.completed &&
        oldItem.downloadingStatus == newItem.downloadingStatus &&
        oldItem.downloadingPercent == newItem.downloadingPercent &&
        oldItem.senderImage == newItem.senderImage &&
        oldItem.senderName == newItem.senderName &&
        oldItem.senderImageData == newItem.senderImageData &&
        oldItem.isSent == newItem.isSent
  }
}
