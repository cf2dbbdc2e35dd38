/*
 * Plays one looping media header inside a fragment. setupViews must run first to hand over the
 * views; then setUpVideo routes a link by its text to a Vimeo lookup, the YouTube view, a Glide
 * GIF load or the ASPlayer wrapper around the PlayerView. Only the view matching the source is
 * shown, the progress bar stays up until that source reports ready, and showError replaces it with
 * the error text. All paths share the isPaused flag: lifecycle callbacks flip it, and playerState
 * pushes it to whichever player exists.
 */
package com.seltafen.fitness.base

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.fitness.ui.helper.ASPlayer
import com.seltafen.fitness.ui.workout.ASYoutubePlayerListener
import com.seltafen.repository.core.VimeoRepository

/**
 * Detail fragment with one media header: a Vimeo, YouTube, GIF or direct video link given to
 * [setUpVideo] plays in the views passed to [setupViews], looping, and pauses while the fragment
 * is paused.
 */
abstract class BasePlayerFragment<VM : BaseViewModel> : BaseFitbudFragment<VM>() {
    /**
     * Every view field stays null until setupViews runs. The setup methods return early when the
     * view they need is still null.
     */
    private var progressBar: View? = null
    private var playerView: PlayerView? = null
    private var ytPlayerView: YouTubePlayerView? = null
    private var mediaIv: ImageView? = null
    private var backgroundView: View? = null
    private var tvVideoError: TextView? = null
    /**
     * Created on the first setUpVideo call and reused for later links, so one helper and one
     * listener serve the fragment until onDestroy.
     */
    private var playerHelper: ASPlayer? = null
    /**
     * Set only when the YouTube view reports ready. It stays null while no YouTube link has
     * loaded, so playerState skips it.
     */
    private var ytPlayer: YouTubePlayer? = null
    /**
     * The single play-or-pause intent that playerState applies to both players. Because of it, a
     * source that becomes ready while the fragment is paused stays paused.
     */
    private var isPaused = true
    /**
     * Drives the progress bar, the error state and looping for the PlayerView path. It is handed
     * to the helper together with each URL.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Every state change is forwarded to the helper first, whatever the state.
            playerHelper?.onPlayerStateChange()
            when (playbackState) {
                // IDLE after a play request means the link failed to load.
                Player.STATE_IDLE -> {
                    isPaused = true
                    showError()
                }
                Player.STATE_BUFFERING -> Visibility(true, progressBar)
                Player.STATE_READY -> {
                    Visibility(false, progressBar)
                    // READY means the media has loaded, so applying isPaused here starts playback
                    // only if the fragment is resumed.
                    playerState()
                }
                Player.STATE_ENDED -> {
                    // Rewinding to 0 and playing again loops the clip with no user action.
                    playerHelper?.seekTo(0)
                    playerHelper?.play()
                }
            }
        }
    }

    /**
     * Must be called before setUpVideo. The PlayerView and YouTube view are required; the other
     * views may be passed as null.
     */
    fun setupViews(
        progressBar: View?,
        playerView: PlayerView,
        ytPlayerView: YouTubePlayerView,
        mediaIv: ImageView?,
        backgroundView: View?,
        tvVideoError: TextView?
    ) {
        this.progressBar = progressBar
        this.playerView = playerView
        this.ytPlayerView = ytPlayerView
        this.mediaIv = mediaIv
        this.backgroundView = backgroundView
        this.tvVideoError = tvVideoError
    }

    /**
     * Routes the link by its text, and the first match wins: a URL containing "vimeo" beats one
     * containing "youtube", and both beat a ".gif" suffix; anything else is played directly. A
     * null url or a missing PlayerView returns before any view changes.
     */
    fun setUpVideo(url: String?) {
        val view = playerView ?: return
        url ?: return
        Visibility(true, progressBar)
        Visibility(false, tvVideoError)
        // The helper is only built if absent, so a second link reuses the same player.
        if (playerHelper == null) playerHelper = ASPlayer(view, false)
        // Playback is wanted before any source loads, so the first ready callback plays the media.
        isPaused = false
        when {
            url.contains("vimeo") -> Uri.parse(url).lastPathSegment?.let { id ->
                VimeoRepository.getVimeoConfig(id).observe(viewLifecycleOwner) { res ->
                    val link = if (res.isSuccessful) res.data()?.playableLink else null
                    if (link != null) onPlayableUrl(link) else showError()
                }
            }
            url.contains("youtube") -> url.split("v=").getOrNull(1)?.substringBefore("&")?.let { setUpYoutube(it) }
            url.endsWith(".gif") -> setUpGif(url)
            else -> onPlayableUrl(url)
        }
    }

    /**
     * Shared end point for direct links and resolved Vimeo links. It shows only the PlayerView and
     * hands the URL plus playerListener to the helper.
     */
    private fun onPlayableUrl(url: String) {
        Visibility(true, playerView)
        Visibility(false, ytPlayerView, mediaIv)
        playerHelper?.play?.invoke(url, playerListener)
    }

    /**
     * Shows only the YouTube view and registers it as a lifecycle observer. The video is cued, not
     * played, so playback starts through playerState once VIDEO_CUED arrives.
     */
    private fun setUpYoutube(videoId: String) {
        val ytView = ytPlayerView ?: return
        Visibility(false, playerView, mediaIv)
        Visibility(true, ytView)
        viewLifecycleOwner.lifecycle.addObserver(ytView)
        ytView.addYouTubePlayerListener(object : ASYoutubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                Visibility(false, progressBar)
                ytPlayer = youTubePlayer
                // Cueing at 0 seconds loads the video without starting it; the VIDEO_CUED state
                // then decides between play and pause.
                youTubePlayer.cueVideo(videoId, 0f)
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                when (state) {
                    PlayerConstants.PlayerState.VIDEO_CUED -> playerState()
                    PlayerConstants.PlayerState.BUFFERING -> Visibility(true, progressBar)
                    PlayerConstants.PlayerState.PLAYING -> Visibility(false, progressBar)
                    PlayerConstants.PlayerState.ENDED -> {
                        // Seeking to 0 and playing again loops the YouTube video the same way the
                        // PlayerView path does.
                        youTubePlayer.seekTo(0f)
                        youTubePlayer.play()
                    }
                    else -> {}
                }
            }

            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                showError()
            }
        })
    }

    /**
     * Glide loads the GIF into the ImageView, scaled with fitCenter. Success hides the spinner and
     * failure shows the error.
     */
    private fun setUpGif(url: String) {
        val imageView = mediaIv ?: return
        Visibility(false, playerView, ytPlayerView)
        Visibility(true, imageView)
        Glide.with(this).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                showError()
                // Returning false in both callbacks leaves the result to Glide's normal handling,
                // so a loaded drawable is still set on the view.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                Visibility(false, progressBar)
                return false
            }
        }).fitCenter().into(imageView)
    }

    /**
     * Common failure path for every source. It hides the spinner and shows the error text, leaves
     * the player views as they are, and turns the background view black.
     */
    private fun showError() {
        Visibility(false, progressBar)
        Visibility(true, tvVideoError)
        backgroundView?.setBackgroundColor(Color.BLACK)
    }

    /**
     * Applies the fragment's play or pause state to whichever player is loaded.
     */
    private fun playerState() {
        // Both players are addressed because only the one that was set up is non-null.
        if (isPaused) {
            ytPlayer?.pause()
            playerHelper?.pause()
        } else {
            ytPlayer?.play()
            playerHelper?.play()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming restores the intent to play and applies it at once.
        isPaused = false
        playerState()
    }

    override fun onPause() {
        super.onPause()
        // Pausing applies the pause at once, so no video keeps playing while the fragment is
        // paused.
        isPaused = true
        playerState()
    }

    /**
     * Only the helper is released here; the YouTube view was registered as a lifecycle observer
     * instead.
     */
    override fun onDestroy() {
        super.onDestroy()
        playerHelper?.releasePlayer()
        playerHelper?.removeListener(playerListener)
    }
}
