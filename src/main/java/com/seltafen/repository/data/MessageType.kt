package com.seltafen.repository.data

/**
 * Type of a chat message; value is the lowercase string stored in the chat document.
 */
enum class MessageType(val value: String) {
    /**
     * These strings are stored in chat documents, so they must not change.
     */
    TEXT("text"),
    IMAGE("image"),
    VIDEO("video"),
    AUDIO("audio"),
    ATTACHMENT("attachment")
}
