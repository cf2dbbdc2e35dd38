/*
 * Immutable value holding an image's thumbnail, message type, compressed file name and aspect
 * ratio.
 */
package com.seltafen.fitness.modules.chat.legacy.local

import com.seltafen.repository.data.MessageType

data class ImagePreview(
    val thumbnail: String,
    val messageType: MessageType,
    val compressedFileName: String,
    val aspectRatio: Float
)
