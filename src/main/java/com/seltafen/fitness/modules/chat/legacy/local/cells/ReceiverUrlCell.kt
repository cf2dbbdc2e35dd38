/*
 * Copies a message's fields except media, which stays at its default. Adds a urlInfo that can be
 * replaced later.
 */
package com.seltafen.fitness.modules.chat.legacy.local.cells

import com.seltafen.fitness.modules.chat.legacy.local.UrlInfo

class ReceiverUrlCell(baseMessage: BaseMessage, val referenceId: String, var urlInfo: UrlInfo) :
    BaseMessage(baseMessage.timestamp, baseMessage.body, baseMessage.authorId, baseMessage.type)
