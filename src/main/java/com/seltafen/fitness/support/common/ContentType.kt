package com.seltafen.fitness.support.common

/**
 * Kinds of attached media content.
 */
enum class ContentType {
    IMAGE, VIDEO, FILE, AUDIO
}
