/*
 * Immutable record of one audio attachment. Two instances with equal fields are equal and share a
 * hash code.
 */
package com.seltafen.fitness.modules.chat.legacy.utils

import com.seltafen.repository.data.MessageType

data class AudioChatAttachment(
        val body: String,
        val messageType: MessageType,
        val identifier: String,
        val fileSize: Long,
        val duration: Int
)
