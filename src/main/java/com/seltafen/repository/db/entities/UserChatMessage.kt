/*
 * Holds one chat message: its author, body, date, optional media, sender display details and
 * mutable download progress.
 */
package com.seltafen.repository.db.entities

import java.util.Date

data class UserChatMessage(
    val id: String,
    val authorId: String,
    val body: String?,
    val date: Date,
    val type: String,
    val isSent: Boolean = true,
    var downloadingStatus: Int = 0,
    var downloadingPercent: Int? = null,
    val deepLink: String? = null,

    val media: ChatMedia?,
    val staffId: String? = null,
    val senderName: String? = null,
    val senderImage: String? = null,
    val senderImageData: String? = null,
    val showImage: Boolean = false
) {
    // Messages are identified by id only
    override fun equals(other: Any?): Boolean = other is UserChatMessage && other.id == id
    /**
     * Hashing only the id matches equals, so hash sets treat copies that differ in other fields,
     * such as download progress, as one entry.
     */
    override fun hashCode(): Int = id.hashCode()
}
