/*
 * Each call builds a new countdown for the fragment's maximum audio duration that reports elapsed
 * whole seconds every second and stops recording when it expires.
 */
package com.seltafen.fitness.ui.chat

import android.os.CountDownTimer

internal class AudioChatRecordTimerProvider(private val fragment: AudioChatPlayerFragment) :
    () -> CountDownTimer {
    override fun invoke(): CountDownTimer =
        object :
            CountDownTimer(fragment.audioChatMaxDurationInMillis.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {

                // Elapsed seconds, e.g. a 60000 ms limit with 45000 ms left gives (60000 - 45000)
                // / 1000 = 15.
                val duration: Int =
                    ((fragment.audioChatMaxDurationInMillis - millisUntilFinished) / (1000)).toInt()
                fragment.updateRecordingProgress(duration)
            }

            // Recording stops by itself once the maximum duration runs out.
            override fun onFinish() {
                fragment.stopAudioRecording()
            }
        }
}
