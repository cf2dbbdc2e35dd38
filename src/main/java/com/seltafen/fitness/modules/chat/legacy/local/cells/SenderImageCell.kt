/*
 * Sent image cell that copies a message, including a new MediaData built from the same values.
 */
package com.seltafen.fitness.modules.chat.legacy.local.cells

import com.seltafen.fitness.modules.chat.legacy.local.MediaData

/**
 * messageStatus and progress are var so they can be changed on the existing cell. progress starts
 * at 0 when omitted.
 */
class SenderImageCell(
    baseMessage: BaseMessage,
    var messageStatus: Int,
    val referenceId: String,
    val aspect: Float,
    var progress: Int = 0
) : BaseMessage(
    baseMessage.timestamp,
    baseMessage.body,
    baseMessage.authorId,
    baseMessage.type,
    MediaData(
        baseMessage.media.aspect,
        baseMessage.media.completed,
        baseMessage.media.identifier,
        baseMessage.media.imageData,
        baseMessage.media.base_path
    )
)
