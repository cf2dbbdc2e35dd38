/*
 * Copies a message's timestamp, body, author and type and adds a reference id. Media keeps its
 * empty default.
 */
package com.seltafen.fitness.modules.chat.legacy.local.cells

class ReceiverChatCell(baseMessage: BaseMessage, val referenceId: String) :
    BaseMessage(baseMessage.timestamp, baseMessage.body, baseMessage.authorId, baseMessage.type)
