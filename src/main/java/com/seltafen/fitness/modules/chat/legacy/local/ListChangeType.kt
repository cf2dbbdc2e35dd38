package com.seltafen.fitness.modules.chat.legacy.local

/**
 * How a chat list changed, carried by [ChatResult] with the rows it applies to.
 */
enum class ListChangeType {
    ADDED, UPDATED, REMOVED, REFRESHED
}
