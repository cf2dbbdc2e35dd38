package com.seltafen.fitness.support.common

/**
 * Feature a queued upload belongs to; stored by name in the upload table.
 */
enum class FileSource {
    /**
     * Stored by name: renaming an entry orphans rows already saved.
     */
    PROFILE, CHECK_IN, CHAT
}
