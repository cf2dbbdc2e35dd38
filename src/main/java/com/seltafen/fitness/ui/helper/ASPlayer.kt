/*
 * Drives one PlayerView with two lazily built ExoPlayer instances, so a second video can be
 * buffered paused in altPlayer while the first plays, then shown with swapPlayer. Most controls
 * act on whichever player activePlayer() picks from isAltPlayerActive. URLs whose path ends in
 * m3u8 load as HLS and others as progressive media, both with a retry policy for HTTP errors.
 * stopPlayer saves the position that restartPlayer seeks back to. onPlayerStateChange starts a
 * loop that posts progress in seconds to playbackProgressLiveData.
 */
package com.seltafen.fitness.ui.helper

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import org.koin.core.KoinComponent
import kotlin.math.roundToLong

class ASPlayer(private val playerView: PlayerView, private val isMute: Boolean = false) :
    KoinComponent {

    /**
     * When true, activePlayer() returns altPlayer; only swapPlayer flips it.
     */
    private var isAltPlayerActive = false
    /**
     * Read from each player when it is built, before muting, so toggleAudio can restore it;
     * whichever player is built later overwrites the value.
     */
    private var currentVolume: Float = 0f

    private var url: String = ""

    private var altUrl: String = ""
    /**
     * Written by stopPlayer and read by restartPlayer; both start at 0, so restarting without a
     * prior stopPlayer seeks to the start.
     */
    private var currentWindow = 0
    private var playbackPosition: Long = 0

    /**
     * Shared by both media source factories in getMediaSource.
     */
    private val mediaDataSourceFactory: DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, context.getString(R.string.app_name))
        )
    }

    /**
     * Built on first access, which happens through activePlayer() or releasePlayer.
     */
    private val player: ExoPlayer by lazy {
        ExoPlayer.Builder(context)
            .setTrackSelector(DefaultTrackSelector(context, AdaptiveTrackSelection.Factory()))
            .build()
            .apply {
                currentVolume = volume
                if (isMute) {
                    this.volume = 0f
                }
            }
    }

    private val altPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(context)
            .setTrackSelector(DefaultTrackSelector(context, AdaptiveTrackSelection.Factory()))
            .build()
            .apply {
                currentVolume = volume
                if (isMute) {
                    this.volume = 0f
                }
            }
    }

    /**
     * Attaches the active player to the view but leaves playWhenReady unchanged, so starting
     * depends on that flag or a later play() call. The listener is added without removing earlier
     * ones.
     */
    val play = { videoLink: String, listener: Player.Listener ->

        activePlayer().let {
            it.setMediaSource(getMediaSource(videoLink))
            it.prepare()
            playerView.setShutterBackgroundColor(Color.TRANSPARENT)
            playerView.player = it
            playerView.requestFocus()
            dump("toggleMusic mainVideo listener $listener $videoLink ")
            it.addListener(listener)
        }

    }

    /**
     * Only uri.path is tested, so a query string after "m3u8" still selects HLS, while a path
     * ending in ".mp4" goes progressive.
     */
    private fun getMediaSource(url: String): MediaSource {
        val uri = Uri.parse(url)
        val path = uri.path

        return if (path != null && path.endsWith("m3u8")) {
            HlsMediaSource.Factory(mediaDataSourceFactory)
                .setLoadErrorHandlingPolicy(ASPlayerPolicy())
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)))
        } else {
            ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                .setLoadErrorHandlingPolicy(ASPlayerPolicy())
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)))
        }

    }

    private fun getActiveUrl(): String {
        return if (isAltPlayerActive) altUrl else url
    }

    private fun activePlayer(): ExoPlayer {
        return if (isAltPlayerActive) {
            altPlayer
        } else {
            player
        }
    }

    /**
     * Buffers the next video paused in altPlayer, whether or not it is the one shown.
     */
    fun prepareParallelVideo(url: String, playerEventListener: Player.Listener) {
        dump("toggleMusic parallelVideo $playerEventListener url:$url ")
        altPlayer.setMediaSource(getMediaSource(url))
        altPlayer.prepare()
        altPlayer.playWhenReady = false
        altPlayer.addListener(playerEventListener)
    }

    fun isAltPlaying(): Boolean = isAltPlayerActive

    fun isPlayWhenReady(): Boolean = activePlayer().playWhenReady

    /**
     * Only rebinds the view and flips the flag; neither player is paused or started here.
     */
    fun swapPlayer() {
        if (isAltPlayerActive) {
            playerView.player = player
        } else {
            playerView.player = altPlayer
        }

        isAltPlayerActive = !isAltPlayerActive
    }

    fun isIdle() = activePlayer().playbackState == Player.STATE_IDLE

    /**
     * Removed from both players because a listener may have been added to either one.
     */
    fun removeListener(listener: Player.Listener) {
        player.removeListener(listener)
        altPlayer.removeListener(listener)
    }

    fun stop() {
        activePlayer().stop()
    }

    fun restartPlayer() {
        playerView.player = activePlayer()
        activePlayer().seekTo(currentWindow, playbackPosition)
    }

    fun centreCrop() {
        activePlayer().videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    }

    fun pause() {
        activePlayer().playWhenReady = false
    }

    /**
     * From STATE_IDLE (for example after stop()) the player must be prepared again before it can
     * play; in other states setting the flag is enough.
     */
    fun play() {
        activePlayer().let {
            if (it.playbackState == Player.STATE_IDLE) {
                it.playWhenReady = true
                it.prepare()
            } else {
                it.playWhenReady = true
            }
        }
    }

    fun seekTo(position: Long) {
        activePlayer().seekTo(position)
    }

    fun getCurrentPosition() = activePlayer().currentPosition

    fun duration() = activePlayer().duration

    /**
     * Pauses rather than stops, so buffered media is kept while the position is saved for
     * restartPlayer.
     */
    fun stopPlayer() {
        activePlayer().apply {
            playbackPosition = currentPosition
            currentWindow = currentWindowIndex
            playWhenReady = false
        }
    }

    /**
     * Touches both lazy players, so one never used is built here only to be released.
     */
    fun releasePlayer() {
        player.apply {
            stop()
            release()
        }
        altPlayer.apply {
            stop()
            release()
        }
    }

    /**
     * Changes only the active player; unmuting restores currentVolume.
     */
    fun toggleAudio(isMute: Boolean) {
        activePlayer().audioComponent?.let {
            it.volume = if (isMute) 0f else currentVolume
        }
    }

    val playbackProgressLiveData = MutableLiveData<PlaybackProgress>()

    private val handler = Handler()

    /**
     * Each call posts a fresh update, and another update is scheduled while the player is neither
     * idle nor ended.
     */
    fun onPlayerStateChange() {
        updateProgress()
    }

    private val updateProgressAction = Runnable { updateProgress() }

    private fun updateProgress() {

        // Milliseconds become whole seconds, rounded: 12499 ms gives 12, and 12500 gives 13.
        val duration = (activePlayer().duration / 1000.0).roundToLong()
        val position = (activePlayer().currentPosition / 1000.0).roundToLong()
        val bufferedPosition: Long = (activePlayer().bufferedPosition / 1000.0).roundToLong()

        playbackProgressLiveData.postValue(
            PlaybackProgress(
                duration,
                position,
                bufferedPosition
            )
        )

        // Schedule an update if necessary.
        val playbackState = activePlayer().playbackState
        // In IDLE or ENDED the loop stops until onPlayerStateChange is called again.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            var delayMs: Long
            if (activePlayer().playWhenReady && playbackState == Player.STATE_READY) {
                val one_second = 1000L

                // Calculate the delay to the start of the next second.
                delayMs = one_second - position % one_second
                if (delayMs < 200) {
                    delayMs += one_second
                }
            } else {
                // Paused or buffering, so poll once a second.
                delayMs = 1000L
            }
            handler.postDelayed(updateProgressAction, delayMs)
        }
    }

    /**
     * HTTP errors are retried after 5 s. Other errors return C.TIME_UNSET, which
     * DefaultLoadErrorHandlingPolicy treats as no retry.
     */
    private inner class ASPlayerPolicy : DefaultLoadErrorHandlingPolicy() {
        override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
            return if (loadErrorInfo.exception is HttpDataSource.HttpDataSourceException) {
                5000
            } else C.TIME_UNSET
        }

        /**
         * Allows at least 60 retries for every data type; at 5 s each, that is about five minutes
         * on HTTP errors.
         */
        override fun getMinimumLoadableRetryCount(dataType: Int): Int {
            return 60
        }
    }

    /**
     * Assigned during construction; the lazy blocks above read it only on first access.
     */
    private val context: Context = playerView.context
}
