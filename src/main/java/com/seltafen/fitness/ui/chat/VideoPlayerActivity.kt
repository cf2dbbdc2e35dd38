/*
 * Plays a video whose URL comes as an intent extra, with a close button and, when opened as a send
 * preview, a send button. The lifecycle callbacks build and release one ExoPlayer, split by API
 * level: from N on it lives between onStart and onStop, and below N between onResume and onPause.
 * releasePlayer saves the position and window index, and playVideo seeks back to them, so playback
 * picks up where it stopped. A listener shows the progress bar while buffering, and a custom load
 * error policy retries HTTP failures.
 */
package com.seltafen.fitness.ui.chat

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.fitness.ui.core.BaseViewModel
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Class that displays videos in a chat message
 */
class VideoPlayerActivity : BaseScopeActivity<BaseViewModel>() {

    /**
     * Read from the SENDING_PREVIEW extra; when true the send button shows and reaching the end of
     * the video does not close the screen.
     */
    var isSendingPreview = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { onBackPressed() }
        isSendingPreview = intent?.getBooleanExtra(SENDING_PREVIEW, false) ?: false
        if (isSendingPreview) {
            Visibility(true, findViewById<AppCompatImageView>(R.id.ivSend))
            findViewById<AppCompatImageView>(R.id.ivSend).setSafeOnClickListener {
                // Confirming the preview reports RESULT_OK to the caller before closing.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    var player: ExoPlayer? = null

    private var playbackPosition = 0L
    private var currentWindow = 0

    override val viewModel: BaseViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<BaseViewModel>()
    }

    private val mediaDataSourceFactory: DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)))
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            intent?.getStringExtra(VIDEO_URL)?.let { playVideo(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // The null check stops a second player being built from N on. For example, on API 28
        // onStart has already built the player, so this is skipped. Below N, onPause released the
        // player, so it is always rebuilt here.
        if ((Util.SDK_INT < Build.VERSION_CODES.N || player == null)) {
            intent?.getStringExtra(VIDEO_URL)?.let { playVideo(it) }
        }
    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    /**
     * The following method configures the media source accordingly, by determining the url type
     * And then playing using Exo player
     */
    private fun playVideo(videoUrl: String) {
        // Each call builds a new player and overwrites the field, so it relies on the lifecycle
        // callers having released the previous one.
        player = ExoPlayer.Builder(this, DefaultRenderersFactory(this)).build().apply {
            findViewById<PlayerView>(R.id.playerView).player = this
            playWhenReady = true
            // Only a URL ending in "m3u8" (case-sensitive) is played as HLS; anything else, such
            // as ".mp4", is played as a progressive file.
            val mediaSource = if (videoUrl.endsWith("m3u8", false)) {
                HlsMediaSource.Factory(mediaDataSourceFactory)
                    .setLoadErrorHandlingPolicy(ASPlayerPolicy())
                    .createMediaSource(MediaItem.fromUri(Uri.parse((videoUrl))))
            } else {
                ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                    .setLoadErrorHandlingPolicy(ASPlayerPolicy())
                    .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)))
            }
            prepare(mediaSource)
            // Restores the saved window and position; on first launch both are zero, so playback
            // starts from the beginning.
            seekTo(currentWindow, playbackPosition)
            addListener(
                object : Player.Listener {
                    override fun onPlayerStateChanged(
                        playWhenReady: Boolean,
                        playbackState: Int
                    ) {
                        when (playbackState) {
                            Player.STATE_BUFFERING -> Visibility(
                                true, findViewById<ProgressBar>(R.id.progressBar)
                            )
                            Player.STATE_READY -> Visibility(
                                false, findViewById<ProgressBar>(R.id.progressBar)
                            )
                            Player.STATE_IDLE -> Visibility(
                                false, findViewById<ProgressBar>(R.id.progressBar)
                            )
                            // In preview mode the screen stays open at the end, so the user can
                            // still press send.
                            Player.STATE_ENDED -> if (!isSendingPreview) onBackPressed()
                        }
                    }
                })
        }
    }

    private fun releasePlayer() {
        player?.let {
            // Saved before release so the next playVideo can resume from here.
            playbackPosition = it.currentPosition
            currentWindow = it.currentWindowIndex
            it.playWhenReady = it.playWhenReady
            it.release()
        }
        // Cleared so that onResume sees no player and builds a new one.
        player = null
    }

    private inner class ASPlayerPolicy : DefaultLoadErrorHandlingPolicy() {
        override fun getMinimumLoadableRetryCount(dataType: Int): Int {
            // Every data type gets at least 60 load retries.
            return 60
        }

        override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
            // HTTP errors are retried every 5 seconds, about 5 minutes over 60 retries. Any other
            // error returns C.TIME_UNSET, which ExoPlayer treats as not retryable.
            return if (loadErrorInfo.exception is HttpDataSource.HttpDataSourceException) {
                5000L
            } else C.TIME_UNSET
        }
    }

    override fun getLayoutRes() = R.layout.fragment_video_preview
    override fun statusBarColor() = R.color.black
    override fun navigationBarColor() = R.color.black
}

/**
 * Intent extra keys that callers must use when starting this activity.
 */
const val VIDEO_URL = "video_url"
const val SENDING_PREVIEW = "sending_preview"
