/*
 * Pairs video file extensions with MIME types, for example mov with video/quicktime.
 */
package com.seltafen.fitness.modules.chat.legacy.utils

enum class ChatVideoType(val extension: String, val mimeType: String) {
    MOV("mov", "video/quicktime"),
    MP4("mp4", "video/mp4"),
}
