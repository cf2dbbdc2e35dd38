package com.seltafen.fitness.support.utils

/**
 * What an uploaded or downloaded file belongs to; picks its folder in storage.
 */
enum class UploadFileSource {
    PROFILE, CHECK_IN, CHAT, CHAT_ATTACHMENT, CHAT_VIDEO, CHAT_AUDIO
}
