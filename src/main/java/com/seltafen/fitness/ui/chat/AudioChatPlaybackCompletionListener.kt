/*
 * Resets the audio player screen when playback ends. Progress updates stop, the record icon
 * returns to its play image with the STOP tag, the player rewinds to zero, and the time label and
 * seek bar show the start. Every view lookup uses view!!, so a completion arriving after the
 * fragment's view is destroyed throws.
 */
package com.seltafen.fitness.ui.chat

import android.media.MediaPlayer

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView

import com.seltafen.fitness.R

internal class AudioChatPlaybackCompletionListener(
    private val mediaPlayer: MediaPlayer,
    private val fragment: AudioChatPlayerFragment
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        // Updates are stopped first so a pending tick cannot move the seek bar after it is set to
        // its end.
        fragment.stopSeekBarProgressUpdates()
        fragment.view!!.findViewById<AppCompatSeekBar>(R.id.seekBar).progress =
            fragment.view!!.findViewById<AppCompatSeekBar>(R.id.seekBar).max
        fragment.view!!.findViewById<AppCompatImageView>(R.id.iv_record)
            .setImageResource(R.drawable.ic_play_circular_black_white)
        fragment.view!!.findViewById<AppCompatImageView>(R.id.iv_record).tag =
            AudioChatPlayerFragment.AudioPlayerState.STOP
        // The player is rewound to the start so the next play begins from the beginning, and the
        // label and bar then show 0:00.
        mediaPlayer.seekTo(0)
        val seconds: Int = 0
        val minutes: Int = (0 / 60)
        // "%01d:%02d" pads seconds to two digits, so 0 and 0 print as 0:00, and 1 minute 5 seconds
        // would print as 1:05.
        fragment.view!!.findViewById<AppCompatTextView>(R.id.tv_audio_current_duration).text =
            String.format("%01d:%02d", minutes, seconds)
        // The bar is set to max just before and then reset to 0, so the reset is what remains on
        // screen.
        fragment.view!!.findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 0
    }
}
