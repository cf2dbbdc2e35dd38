/*
 * Sent link cell that copies a message's timestamp, body, author and type, leaves media at its
 * default, and adds a mutable status and urlInfo.
 */
package com.seltafen.fitness.modules.chat.legacy.local.cells

import com.seltafen.fitness.modules.chat.legacy.local.UrlInfo

class SenderUrlCell(
    baseMessage: BaseMessage,
    var messageStatus: Int,
    val referenceId: String,
    var urlInfo: UrlInfo
) : BaseMessage(baseMessage.timestamp, baseMessage.body, baseMessage.authorId, baseMessage.type)
