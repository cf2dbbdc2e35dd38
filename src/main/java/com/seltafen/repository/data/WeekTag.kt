package com.seltafen.repository.data

/**
 * How week names are tagged on the home calendar; value is the stored week_tag string.
 */
enum class WeekTag(val value: String) {
    /**
     * These strings are stored, so renaming one stops stored settings from matching.
     */
    NONE("none"),
    LEGACY("legacy"),
    MASTER("master")
}
