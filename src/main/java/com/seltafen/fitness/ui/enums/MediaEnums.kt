/*
 * Lists the media kinds, each with its string form, and converts a string back into one of these
 * values.
 */
package com.seltafen.fitness.ui.enums

enum class MediaEnums(val value: String) {
    UNKNOWN("unknown"),
    IMAGE("image"),
    VIDEO("video"),
    VIMEO("vimeo"),
    YOUTUBE("youtube"),
    LINK("link"),
    FILE("file")
}

/**
 * Only an exact match on one of the six values from IMAGE to FILE is converted; "unknown", "
 * image" or "Image" returns the fallback, which is null by default.
 */
fun String.toMediaEnum(enums: MediaEnums? = null): MediaEnums? {
    return when (this) {
        MediaEnums.IMAGE.value.trim() -> MediaEnums.IMAGE
        MediaEnums.VIDEO.value.trim() -> MediaEnums.VIDEO
        MediaEnums.VIMEO.value.trim() -> MediaEnums.VIMEO
        MediaEnums.YOUTUBE.value.trim() -> MediaEnums.YOUTUBE
        MediaEnums.LINK.value.trim() -> MediaEnums.LINK
        MediaEnums.FILE.value.trim() -> MediaEnums.FILE
        else -> enums
    }
}
