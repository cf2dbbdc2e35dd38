/*
 * Numbered transfer states for attachment downloads and uploads.
 */
package com.seltafen.fitness.modules.chat.legacy.local

/**
 * Each value equals its declaration ordinal, zero through five.
 */
enum class DownloadingStatus(val value: Int) {
    DOWNLOADING_NOT_STARTED(0),
    DOWNLOADING(1),
    DOWNLOADING_COMPLETED(2),
    UPLOADING(3),
    UPLOADING_COMPLETED(4),
    UPLOADING_FAILED(5)
}
