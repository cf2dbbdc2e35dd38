package com.seltafen.fitness.ui.enums

/**
 * The value strings are the raw keys matched by toMediaEnum.
 */
enum class MediaEnums(val value: String) {
    UNKNOWN("unknown"),
    IMAGE("image"),
    VIDEO("video"),
    VIMEO("vimeo"),
    YOUTUBE("youtube"),
    LINK("link"),
    FILE("file")
}
