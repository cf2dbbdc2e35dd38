/*
 * Sent text cell that copies a message's fields except media and adds a mutable status and a
 * reference id.
 */
package com.seltafen.fitness.modules.chat.legacy.local.cells

class SenderChatCell(baseMessage: BaseMessage, var messageStatus: Int, val referenceId: String) :
    BaseMessage(baseMessage.timestamp, baseMessage.body, baseMessage.authorId, baseMessage.type)
