/*
 * Enum of two audio chat modes, whose ordinals follow the declaration order.
 */
package com.seltafen.fitness.modules.chat.legacy.utils

enum class AudioChatMode {
    DIRECT_AUDIO_PLAY,
    RECORD_PLAY_SEND
}
