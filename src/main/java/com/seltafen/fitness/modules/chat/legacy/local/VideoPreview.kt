/*
 * Video preview data: file identity and size, thumbnail, dimensions, aspect ratio and duration;
 * messageType defaults to MessageType.VIDEO, so callers can omit it.
 */
package com.seltafen.fitness.modules.chat.legacy.local

import com.seltafen.repository.data.MessageType

data class VideoPreview(
    val messageType: MessageType = MessageType.VIDEO,
    val fileName: String,
    val fileIdentifier: String,
    val fileSize: Long,
    val thumbnail: String,
    val aspectRatio: Float,
    val height: Float,
    val width: Float,
    val duration: Int
)
