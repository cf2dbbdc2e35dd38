/*
 * Receiver image cell built from a message. It adds a reference id and a separate aspect value.
 */
package com.seltafen.fitness.modules.chat.legacy.local.cells

import com.seltafen.fitness.modules.chat.legacy.local.MediaData

/**
 * Media is copied field by field into a new MediaData, so this cell does not hold the source
 * message's media object, though it holds the same values.
 */
class ReceiverImageCell(baseMessage: BaseMessage, val referenceId: String, val aspect: Float) :
    BaseMessage(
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
