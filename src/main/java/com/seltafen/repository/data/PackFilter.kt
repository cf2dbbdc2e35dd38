package com.seltafen.repository.data

/**
 * Pairs each filter option with the lowercase string held in filter.
 */
enum class PackFilter(val filter: String) {
    IN_APP("iap"),
    VID_ONLY("video_calls"),
    ALL("all")
}
