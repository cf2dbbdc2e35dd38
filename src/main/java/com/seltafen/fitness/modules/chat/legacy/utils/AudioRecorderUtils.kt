package com.seltafen.fitness.modules.chat.legacy.utils

import android.content.Context
import android.media.MediaRecorder
import android.os.Build

object AudioRecorderUtils {
    /**
     * Order matters: source before format, and output file and encoder after format, then prepare
     * last; MediaRecorder throws IllegalStateException otherwise.
     */
    private fun MediaRecorder.prepareAudioRecorder(config: AudioConfig) {
        setAudioSource(config.audioSrc)
        setOutputFormat(config.audioOutputFormat)
        setOutputFile(config.audioFilePath)
        setAudioEncoder(config.audioEncoder)
        prepare()
    }

    /**
     * Returns false when start() fails, e.g. the microphone is busy, so the caller can report that
     * nothing is being recorded.
     */
    fun MediaRecorder.startAudioRecording(): Boolean {
        try {
            start()

        } catch (exception: Exception) {
            return false
        }
        return true
    }

    /**
     * release() always runs, even when stop() throws.
     */
    fun MediaRecorder.stopAudioRecording() {
        try {
            stop()
        } catch (exception: Exception) {

        } finally {
            release()
        }
    }

    /**
     * Does nothing below API 24, where MediaRecorder.pause() does not exist.
     */
    fun MediaRecorder.pauseRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pause()
        }
    }

    /**
     * Returns a recorder already prepared; prepare() errors propagate to the caller.
     */
    fun getMediaRecorderInstance(context: Context, config: AudioConfig): MediaRecorder {
        // Up to API 32 the no-arg constructor is used, above it the context one
        val recorder =
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) MediaRecorder() else MediaRecorder(
                        context
                )

        return recorder.apply {
            prepareAudioRecorder(config)
        }
    }
}
