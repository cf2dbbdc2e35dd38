package com.seltafen.fitness.modules.chat.legacy.utils

/**
 * Image types that can be sent in chat; extension is given without a leading dot.
 */
enum class ChatImageType(val extension: String, val mimeType: String) {
    JPG("jpg", "image/jpeg"),
    PNG("png", "image/png"),
}
