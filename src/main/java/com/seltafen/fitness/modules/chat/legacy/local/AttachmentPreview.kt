/*
 * Holds the name, identifier and byte size of an attached file, tagged with an attachment message
 * type.
 */
package com.seltafen.fitness.modules.chat.legacy.local

import com.seltafen.repository.data.MessageType

/**
 * Only messageType has a default, so the other three fields must always be given.
 */
data class AttachmentPreview(val messageType: MessageType = MessageType.ATTACHMENT,
                             val fileName: String,
                             val fileIdentifier: String,
                             val fileSize: Long)
