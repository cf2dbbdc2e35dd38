/*
 * Pairs the single audio extension listed, mp3, with its MIME type.
 */
package com.seltafen.fitness.modules.chat.legacy.utils

enum class ChatAudioType(val extension: String, val mimeType: String) {
    MP3("mp3", "audio/mpeg"),
}
