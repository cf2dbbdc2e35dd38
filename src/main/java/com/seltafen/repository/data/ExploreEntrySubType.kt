package com.seltafen.repository.data

/**
 * dtype of a RESOURCES explore entry; value is the stored string.
 */
enum class ExploreEntrySubType(val value: String) {
    /**
     * These strings are stored, so renaming one stops stored entries from matching.
     */
    RESOURCE_VIDEO("video"),
    RESOURCE_DOCUMENT("document"),
    RESOURCE_LINK("link")
}
