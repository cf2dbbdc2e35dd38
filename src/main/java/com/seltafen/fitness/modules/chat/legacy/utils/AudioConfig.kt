/*
 * Recorder settings. The three Int values are passed unchanged to the matching MediaRecorder
 * setters.
 */
package com.seltafen.fitness.modules.chat.legacy.utils

data class AudioConfig(
        val audioFilePath: String,
        val audioSrc: Int,
        val audioOutputFormat: Int,
        val audioEncoder: Int
)
