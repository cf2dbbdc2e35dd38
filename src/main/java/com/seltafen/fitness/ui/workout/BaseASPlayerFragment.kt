/*
 * Plays a workout video through ASPlayer on an ExoPlayer PlayerView or through an embedded YouTube
 * player, and logs start-time, rebuffer-ratio and failure analytics. resolveUrl routes by URL:
 * Vimeo links go to a config lookup, YouTube links to the YouTube view, GIFs to setUpGif, and all
 * others to onPlayableUrl. Subclasses supply the views, the view model and the callbacks.
 * viewInitialization must run before playerHelper is first used, because its lazy initializer
 * reads liveViewModel. bufferStartTime, totalWaitTime and playbackPosition are shared timing
 * state, written by onPlayableUrl, pause and the state listener and read by the analytics methods.
 */
package com.seltafen.fitness.ui.workout

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.base.BaseFitbudFragment
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.helper.ASPlayer
import com.seltafen.fitness.ui.helper.PlaybackProgress
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.AnalyticsUtils
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlin.math.max
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class BaseASPlayerFragment : BaseFitbudFragment<LiveWorkoutViewModel>() {
    /**
     * Assigned in viewInitialization from getLiveWorkoutViewModel, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var liveViewModel: LiveWorkoutViewModel
    override val viewModel: LiveWorkoutViewModel by sharedViewModel()

    /**
     * Epoch milliseconds when the current wait began; 0 means no wait is being timed.
     */
    private var bufferStartTime: Long = 0
    /**
     * Whole seconds of waiting summed over READY events. It stays 0 until a READY adds time and is
     * set to 1 when a video ends.
     */
    private var totalWaitTime = 0
    /**
     * Position in seconds, saved on each pause. It is the fallback position for the rebuffer ratio
     * and is exposed as currentPlaybackPosition.
     */
    private var playbackPosition: Long = 0
    private var markVideoComplete = false

    val appPreference: AppPreference by inject()
    /**
     * Built on first access from playerView() and the mute setting, so the subclass view and
     * liveViewModel must already exist.
     */
    internal val playerHelper by lazy { ASPlayer(playerView(), liveViewModel.shouldMute()) }
    private val playerEventListener = PlayerEventListener()
    /**
     * State events through this listener count only while playerHelper reports the alternate video
     * playing.
     */
    val altPlayerEventListener = PlayerEventListener()
    /**
     * Filled by the YouTube listener with completed and total as whole seconds. forward and rewind
     * read completed.
     */
    internal val ytPlaybackProgress = PlaybackProgress(0, 0, 0)
    /**
     * While this is null, every YouTube call in this class is skipped.
     */
    internal var ytPlayer: YouTubePlayer? = null
    protected var isYoutubePlayer: Boolean = false
    /**
     * Set only by onPlayableUrl, so it stays empty for YouTube and GIF sources and the rebuffer
     * ratio is then not logged.
     */
    internal var url = ""
    protected var altUrl = ""

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        liveViewModel = getLiveWorkoutViewModel()
    }

    protected abstract fun getLiveWorkoutViewModel(): LiveWorkoutViewModel
    protected abstract fun ytPlayerView(): YouTubePlayerView
    protected abstract fun playerView(): PlayerView
    open fun placeholderView(): AppCompatImageView? = null
    protected abstract fun onYTPlayerReady(
        videoId: String,
        youTubePlayer: YouTubePlayer,
    )

    protected abstract fun onYTPlayerStateChange(
        youTubePlayer: YouTubePlayer,
        state: PlayerConstants.PlayerState,
    )

    protected abstract fun onYTPlayerError(
        youTubePlayer: YouTubePlayer,
        error: PlayerConstants.PlayerError,
    )

    protected abstract fun onPlayerStateChange(playbackState: Int)
    protected abstract fun onVideoComplete()

    /**
     * Override this function in the child class if needed.
     */
    open fun onYTPlaybackProgress(playbackProgress: PlaybackProgress) {
    }

    /**
     * Override this function in the child class if needed.
     */
    open fun onVimeoFailed() {
    }

    /**
     * Override this function in the child class if needed.
     */
    open fun setUpGif(gifUrl: String) {
    }

    private fun analyticsRebufRatio(replay: Boolean) {
        try {
            var position = (playerHelper.getCurrentPosition() / 1000)
            if (url.isEmpty()) {
                return
            }
            // A position of 0 is replaced by the position saved at the last pause.
            if (position == 0L) {
                position = playbackPosition
            }
            val ratio = totalWaitTime / (totalWaitTime + position).toDouble()
            dump("Ratio: ${ratio} totalWaitTime: $totalWaitTime Position: $position")
            val uri = Uri.parse(url)
            val data = HashMap<String, String?>()
            data["ratio"] = ratio.toString()
            data["url"] = uri?.lastPathSegment
            data["replay"] = replay.toString()
            AnalyticsUtils.logEvent(
                "play_rebuf_ratio",
                data,
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Only the last path segment of the URL is logged. The message is null when the call comes
     * from the 10 s start-up check.
     */
    private fun analyticsPlayFail(e: String?) {
        val uri = Uri.parse(url)
        val data = HashMap<String, String?>()
        data["error_msg"] = e
        data["url"] = uri?.lastPathSegment
        AnalyticsUtils.logEvent("play_fail", data)
    }

    open fun resolveUrl(url: String) {
        if (url.contains("vimeo")) {
            val uri = Uri.parse(url)
            uri?.lastPathSegment?.let {
                // The last path segment is used as the Vimeo id. The observer is tied to
                // viewLifecycleOwner, so it stops receiving once the view is destroyed.
                liveViewModel.getVimeoConfig(it).observe(
                    viewLifecycleOwner,
                    PlayerVimeoConfigObserver(it, this),
                )
            }
        } else if (url.contains("youtube")) {
            // Takes the text after the first "v=" up to the next "&" as the video id. A query such
            // as "v=abc&t=5" gives "abc". A URL without "v=" leaves the YouTube player hidden and
            // sets up no listener.
            val splitValues = url.split("v=")
            val videoId = splitValues.getOrNull(1)?.substringBefore("&")
            if (videoId != null) {
                Visibility(false, playerView())
                Visibility(true, ytPlayerView())
                ytPlayerView().addYouTubePlayerListener(ASYoutubePlayerListenerImpl(videoId))
            }
        } else if (url.endsWith(".gif")) {
            setUpGif(url)
        } else {
            onPlayableUrl(url)
        }
        // Runs after every branch. The default does nothing, so a subclass can check the stream
        // type for casting.
        verifyStreamTypeForChromecast()
    }

    open fun onPlayableUrl(url: String) {
        // Timing starts at the request, so the first READY measures the whole start-up wait.
        bufferStartTime = System.currentTimeMillis()
        this.url = url
        // A thread without a Looper gets no start-up failure check.
        Looper.myLooper()?.let { looper ->
            Handler(looper).postDelayed(
                {
                    // This fires 10 s after the play request and reports a failure only if no
                    // READY has added buffer time by then and the fragment is still attached and
                    // shown. A first load under a second leaves the total at 0 but clears the
                    // start time, so it is not reported.
                    if (activity != null && !isDetached && isVisible && totalWaitTime == 0 &&
                        bufferStartTime > 0
                    ) {
                        analyticsPlayFail(null)
                    }
                },
                10000,
            )
        }
        playerHelper.play(url, playerEventListener)
    }

    /**
     * Playback pauses while pauseListener is true or the view model reports speech in progress. A
     * null pauseListener value counts as not paused.
     */
    protected open fun playerState() {
        if (liveViewModel.pauseListener.value == true || liveViewModel.isUttering()) {
            pause()
        } else {
            play()
        }
    }

    /**
     * Both null and false unmute both players.
     */
    protected fun mute(shouldMute: Boolean?) {
        if (shouldMute == true) {
            ytPlayer?.mute()
        } else {
            ytPlayer?.unMute()
        }

        playerHelper.toggleAudio(shouldMute == true)
    }

    protected fun pause() {
        ytPlayer?.pause()
        playerHelper.pause()
        // The position is read after pausing and stored in whole seconds.
        playbackPosition = playerHelper.getCurrentPosition() / 1000
    }

    protected fun play() {
        ytPlayer?.play()
        playerHelper.play()
    }

    /**
     * ExoPlayer positions are in milliseconds and YouTube positions in seconds, taken from the
     * last reported second. For example, completed 42 with seconds 10 seeks YouTube to 52.
     */
    open fun forward(seconds: Long = 10) {
        playerHelper.seekTo(playerHelper.getCurrentPosition() + seconds * 1000)
        ytPlayer?.seekTo(max(0L, ytPlaybackProgress.completed.toInt() + seconds).toFloat())
    }

    /**
     * The YouTube target is clamped at 0. For example, rewinding 10 from 3 gives max(0, -7) = 0.
     */
    open fun rewind(seconds: Long = 10) {
        playerHelper.seekTo(playerHelper.getCurrentPosition() - seconds * 1000)
        ytPlayer?.seekTo(max(0L, ytPlaybackProgress.completed.toInt() - seconds).toFloat())
    }

    /**
     * position is in seconds; it is scaled by 1000 for ExoPlayer only.
     */
    open fun seekTo(position: Long) {
        playerHelper.seekTo(position * 1000)
        ytPlayer?.seekTo(max(0L, position).toFloat())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listeners are removed before the player is released, so stopping it reaches no view.
        // playerHelper is lazy, so it is created here if it was never used.
        playerHelper.removeListener(playerEventListener)
        playerHelper.removeListener(altPlayerEventListener)
        playerHelper.releasePlayer()
    }

    inner class PlayerEventListener : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            analyticsPlayFail(error.message)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Both listeners share this class, so each returns early unless it matches the source
            // that is playing. Only one of them processes a given state.
            if (playerHelper.isAltPlaying() && this != altPlayerEventListener) return
            if (!playerHelper.isAltPlaying() && this != playerEventListener) return
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    // Before the first READY has added time, the timer started in onPlayableUrl is
                    // kept, so the start-up wait is measured from the request rather than from
                    // this event.
                    if (totalWaitTime > 0) {
                        bufferStartTime = System.currentTimeMillis()
                    }
                }

                Player.STATE_READY -> {
                    if (bufferStartTime > 0) {
                        // The wait is truncated to whole seconds. For example, 2900 ms gives 2.
                        val bufferTime =
                            ((System.currentTimeMillis() - bufferStartTime) / 1000).toInt()
                        bufferStartTime = 0
                        // Only the first counted READY logs a start time.
                        if (totalWaitTime == 0) {
                            val uri = Uri.parse(url)
                            val data = HashMap<String, String?>()
                            data["seconds"] = bufferTime.toString()
                            data["url"] = uri?.lastPathSegment
                            data["replay"] = "false"
                            AnalyticsUtils.logEvent(
                                "play_start_time",
                                data,
                            )
                        }
                        totalWaitTime += bufferTime
                    }
                }

                // At the end, the ratio is logged as a replay. totalWaitTime then becomes 1, so
                // later BUFFERING events restart the timer and the 10 s check stops reporting. A
                // zero-second replay start is also logged.
                Player.STATE_ENDED -> {
                    analyticsRebufRatio(true)
                    totalWaitTime = 1
                    onVideoComplete()

                    val uri = Uri.parse(url)
                    val data = HashMap<String, String?>()
                    data["seconds"] = 0.toString()
                    data["url"] = uri?.lastPathSegment
                    data["replay"] = true.toString()
                    AnalyticsUtils.logEvent(
                        "play_start_time",
                        data,
                    )
                }
            }
            // Reached only by the listener that passed the source check above, for every state,
            // including states with no branch here.
            onPlayerStateChange(playbackState)
        }
    }

    /**
     * Carries the video id parsed in resolveUrl so that onYTPlayerReady receives it.
     */
    inner class ASYoutubePlayerListenerImpl(private val videoId: String) :
        ASYoutubePlayerListener() {
        override fun onReady(youTubePlayer: YouTubePlayer) {
            onYTPlayerReady(videoId, youTubePlayer)
        }

        override fun onStateChange(
            youTubePlayer: YouTubePlayer,
            state: PlayerConstants.PlayerState,
        ) {
            super.onStateChange(youTubePlayer, state)
            // ENDED goes to onVideoComplete instead of onYTPlayerStateChange, so subclasses never
            // see ENDED through that callback.
            if (state == PlayerConstants.PlayerState.ENDED) {
                onVideoComplete()
            } else {
                onYTPlayerStateChange(youTubePlayer, state)
            }
        }

        override fun onError(
            youTubePlayer: YouTubePlayer,
            error: PlayerConstants.PlayerError,
        ) {
            super.onError(youTubePlayer, error)
            onYTPlayerError(youTubePlayer, error)
        }

        override fun onCurrentSecond(
            youTubePlayer: YouTubePlayer,
            second: Float,
        ) {
            super.onCurrentSecond(youTubePlayer, second)
            // The same progress object is mutated and passed on each update, with the second
            // truncated to a whole number.
            ytPlaybackProgress.completed = second.toLong()
            onYTPlaybackProgress(ytPlaybackProgress)
        }

        override fun onVideoDuration(
            youTubePlayer: YouTubePlayer,
            duration: Float,
        ) {
            super.onVideoDuration(youTubePlayer, duration)
            ytPlaybackProgress.total = duration.toLong()
            onYTPlaybackProgress(ytPlaybackProgress)
        }
    }

    open fun verifyStreamTypeForChromecast(isAltVideo: Boolean = false) {
    }

    /**
     * While casting, both players are hidden and the placeholder shows the workout image. With no
     * placeholder view, only the players are hidden.
     */
    protected fun onChromeCastStarted() {
        Visibility(false, playerView())
        Visibility(false, ytPlayerView())
        Visibility(true, placeholderView())
        placeholderView()?.loadImage(liveViewModel.getWorkoutPlaceholder())
    }

    protected fun onChromeCastEnded() {
        // isYoutubePlayer is not set in this class, so the subclass decides which player is
        // restored.
        if (isYoutubePlayer) {
            Visibility(true, ytPlayerView())
            Visibility(false, playerView())
        } else {
            Visibility(false, ytPlayerView())
            Visibility(true, playerView())
        }
        Visibility(false, placeholderView())
    }

    /**
     * Returns the seconds stored at the last pause, not the live position.
     */
    val currentPlaybackPosition: Long
        get() = playbackPosition
}
