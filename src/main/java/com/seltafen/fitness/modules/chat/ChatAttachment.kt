/*
 * Chat message that carries an attachment string alongside the sender and timestamp fields it
 * overrides from ChatMessage.
 */
package com.seltafen.fitness.modules.chat

data class ChatAttachment(
    override val id: String,
    override val timestamp: String,
    override val senderId: String,
    override val senderName: String?,
    override val senderImage: String?,
    override val isMainTrainer: Boolean,
    val attachment: String
) : ChatMessage
