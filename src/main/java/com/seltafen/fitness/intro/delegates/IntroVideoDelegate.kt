/*
 * Binds intro video cells in a RecyclerView built from adapter delegates, showing a thumbnail, a
 * title with a fallback text, an optional subtitle row, and routing taps to the intro video
 * listener. The rest drives playback for one of two players: an embedded YouTube view for URLs
 * containing "youtube", and an ASPlayer helper for any other URL. Player events are fed back into
 * the delegate to toggle the row's progress bar. They also restart the video from zero when it
 * ends. The shared state is ytPlayer, set once the YouTube player is ready, and the lateinit
 * playerHelper.
 */
package com.seltafen.fitness.intro.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.intro.IntroVideoCell
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.helper.ASPlayer
import com.seltafen.fitness.ui.workout.ASYoutubePlayerListener
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController

class IntroVideoDelegate(
    val lifeCycleOwner: LifecycleOwner,
    val onIntroVideoListener: IntroAdapter.OnIntroVideoListener,
) : AbsListItemAdapterDelegate<IntroVideoCell, Cell, IntroVideoDelegate.IntroVideoViewHolder>() {

    /**
     * Held by the delegate rather than by a holder, so it points at whichever YouTube player
     * reported ready most recently; play, pause and seekTo act on it only when it is non-null.
     */
    private var ytPlayer: YouTubePlayer? = null
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is IntroVideoCell

    override fun onCreateViewHolder(parent: ViewGroup): IntroVideoViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return IntroVideoViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_intro_video, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: IntroVideoCell,
        holder: IntroVideoViewHolder,
        payloads: MutableList<Any>,
    ) {
        // Payloads are ignored, so every bind, partial or full, re-runs the complete bind.
        holder.bind(item)
    }

    /**
     * Inner so bind can reach the delegate's onIntroVideoListener.
     */
    inner class IntroVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: IntroVideoCell) {
            itemView.run {
                // Thumbnail loading and both click listeners are set only when the cell has a url;
                // a null thumbnail skips the image load but still wires the clicks.
                if (item.url.isNullOrEmpty().not()) {
                    item.thumbnail?.let {
                        findViewById<AppCompatImageView>(R.id.ivImage).loadImagePlaceHolder(
                            optimizedImageUrl(it)
                        )
                    }
                    findViewById<AppCompatImageView>(R.id.ivImage).setOnClickListener {
                        onIntroVideoListener.onVideoClicked(
                            item
                        )
                    }
                    findViewById<AppCompatImageView>(R.id.ivPlayBtn).setOnClickListener {
                        onIntroVideoListener.onVideoClicked(
                            item
                        )
                    }
                }
                // videoEnabled is nullable, so null counts as disabled: the card shows only for
                // videoEnabled true with a url, e.g. true with an empty url hides it.
                if (item.templateLayout.videoEnabled == true && item.url.isNullOrEmpty().not()) {
                    Visibility(true, findViewById<CardView>(R.id.videoCard))
                } else {
                    Visibility(false, findViewById<CardView>(R.id.videoCard))
                }
                Visibility(
                    item.templateLayout.subHeading.isNullOrEmpty().not(),
                    findViewById<AppCompatTextView>(
                        R.id.tvSubTitle
                    )
                )
                // An empty or null heading falls back to the localized "noIntroVideoPlaceholder"
                // text.
                findViewById<AppCompatTextView>(R.id.tvTitle).text =
                    if (item.templateLayout.heading.isNullOrEmpty())
                        context.keyToString("noIntroVideoPlaceholder", R.string.noIntroVideoPlaceholder)
                    else
                        item.templateLayout.heading
                findViewById<AppCompatTextView>(R.id.tvSubTitle).text =
                    item.templateLayout.subHeading
                // The user name and arrow follow the same subHeading test as the subtitle, so all
                // three appear or hide together.
                Visibility(
                    item.templateLayout.subHeading.isNullOrEmpty().not(),
                    findViewById<AppCompatTextView>(
                        R.id.tvUserName
                    ), findViewById<AppCompatTextView>(R.id.tvNextArrow)
                )
                // A tap on the description area opens the read-more flow for this cell.
                findViewById<View>(R.id.mockDesc).setOnClickListener {
                    onIntroVideoListener.onReadMoreClicked(item)
                }
            }
        }
    }

    // YouTube links play in the embedded YouTube view, anything else goes to the ExoPlayer helper
    private fun View.resolveUrl(url: String) {
        if (url.contains("youtube")) {
            // The id is the text after the first "v="; for a url ending in "watch?v=abc" this
            // gives "abc". Without "v=" the result is null and nothing is set up.
            val videoId = url.split("v=").getOrNull(1)
            videoId?.let { id ->
                Visibility(false, findViewById<PlayerView>(R.id.pvVideoPlayer))
                Visibility(true, findViewById<YouTubePlayerView>(R.id.ytPlayerView))
                // YouTubePlayerView is a lifecycle observer, so registering it ties the embedded
                // player to the owner's lifecycle.
                lifeCycleOwner.lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.ytPlayerView))
                findViewById<YouTubePlayerView>(R.id.ytPlayerView).addYouTubePlayerListener(
                    object : ASYoutubePlayerListener() {
                        override fun onReady(youTubePlayer: YouTubePlayer) {
                            onYTPlayerReady(this@resolveUrl, id, youTubePlayer)
                        }

                        override fun onStateChange(
                            youTubePlayer: YouTubePlayer,
                            state: PlayerConstants.PlayerState,
                        ) {
                            super.onStateChange(youTubePlayer, state)
                            // ENDED loops the video via onVideoComplete; every other state goes to
                            // the progress-bar handling.
                            when (state) {
                                PlayerConstants.PlayerState.ENDED -> {
                                    onVideoComplete()
                                }

                                else -> {
                                    onYTPlayerStateChange(
                                        this@resolveUrl,
                                        youTubePlayer,
                                        state
                                    )
                                }
                            }
                        }

                        override fun onError(
                            youTubePlayer: YouTubePlayer,
                            error: PlayerConstants.PlayerError,
                        ) {
                            super.onError(youTubePlayer, error)
                            onYTPlayerError(this@resolveUrl, youTubePlayer, error)
                        }
                    }
                )
            }
        } else {
            // Any URL without "youtube" is handed to the ASPlayer helper.
            onPlayableUrl(url)
        }
    }

    /**
     * Both players are paused; the ExoPlayer helper only when it is initialized.
     */
    private fun pause() {
        ytPlayer?.pause()
        if (::playerHelper.isInitialized) playerHelper.pause()
    }

    private fun View.onPlayableUrl(url: String) {
        // Passing the shared playerEventListener routes the helper's state changes back into
        // onPlayerStateChange.
        playerHelper.play(url, playerEventListener)
    }

    /**
     * Cueing loads the video at 0 seconds without starting it. Playback begins when the resulting
     * VIDEO_CUED state reaches onYTPlayerStateChange, which calls play. The default UI controller
     * then replaces the view's player UI, with its play/pause button hidden.
     */
    private fun onYTPlayerReady(view: View, videoId: String, youTubePlayer: YouTubePlayer?): PlayerUiController {
        Visibility(false, view.findViewById<ProgressBar>(R.id.progressBar))
        ytPlayer = youTubePlayer
        youTubePlayer?.cueVideo(videoId, 0F)
        val playerView = view.findViewById<YouTubePlayerView>(R.id.ytPlayerView)
        // youTubePlayer is asserted non-null here, so a null player throws after ytPlayer has
        // already been stored.
        val uiController = DefaultPlayerUiController(playerView, youTubePlayer!!)
        playerView.setCustomPlayerUi(uiController.rootView)
        return uiController.showPlayPauseButton(false)
    }

    private fun onVideoComplete() {
        // Seeking to 0 before play restarts the video instead of leaving it at its end.
        seekTo(0)
        play()
    }

    private fun onYTPlayerStateChange(
        view: View,
        youTubePlayer: YouTubePlayer,
        state: PlayerConstants.PlayerState,
    ) {
        // Only CUED, PLAYING and BUFFERING matter: CUED starts playback, BUFFERING shows the
        // spinner, PLAYING hides it.
        when (state) {
            PlayerConstants.PlayerState.VIDEO_CUED -> {
                play()
            }
            PlayerConstants.PlayerState.PLAYING -> {
                Visibility(false, view.findViewById<ProgressBar>(R.id.progressBar))
            }
            PlayerConstants.PlayerState.BUFFERING -> {
                Visibility(true, view.findViewById<ProgressBar>(R.id.progressBar))
            }
            else -> {
                // no-op
            }
        }
    }

    private fun onYTPlayerError(
        view: View,
        youTubePlayer: YouTubePlayer,
        error: PlayerConstants.PlayerError,
    ) {
        // Any error just hides the spinner; the player is left as it is.
        Visibility(false, view.findViewById<ProgressBar>(R.id.progressBar))
    }

    /**
     * The helper is notified first, then the spinner is set by state; READY also starts playback.
     * ENDED has no branch here because the listener handles it before calling in.
     */
    private fun onPlayerStateChange(view: View, playbackState: Int) {
        playerHelper.onPlayerStateChange()
        when (playbackState) {
            Player.STATE_IDLE -> {
                Visibility(false, view.findViewById<ProgressBar>(R.id.progressBar))
            }
            Player.STATE_BUFFERING -> {
                Visibility(true, view.findViewById<ProgressBar>(R.id.progressBar))
            }
            Player.STATE_READY -> {
                Visibility(false, view.findViewById<ProgressBar>(R.id.progressBar))
                play()
            }
        }
    }

    /**
     * position is in seconds: the helper gets it multiplied by 1000 and the YouTube player gets it
     * floored at 0. For example, seekTo(5) gives 5000 and 5.0, and seekTo(-3) gives -3000 and 0.0.
     */
    fun seekTo(position: Long) {
        if (::playerHelper.isInitialized) playerHelper.seekTo(position * 1000)
        ytPlayer?.seekTo(maxOf(0, position).toFloat())
    }

    /**
     * Both players are asked to play; either may be absent.
     */
    private fun play() {
        ytPlayer?.play()
        if (::playerHelper.isInitialized) playerHelper.play()
    }

    private fun release() {
        if (::playerHelper.isInitialized) {
            // The player is released before its listener is removed; both steps are skipped when
            // playerHelper was never assigned.
            playerHelper.releasePlayer()
            playerHelper.removeListener(playerEventListener)
        }
    }

    /**
     * pause, seekTo, play and release check isInitialized before touching it.
     */
    private lateinit var playerHelper: ASPlayer

    private lateinit var playerEventListener: PlayerEventListener

    /**
     * Carries the row's view so playback state changes can toggle that row's progress bar.
     */
    private inner class PlayerEventListener(val itemView: View) : Player.Listener {

        override fun onPlaybackStateChanged(playbackState: Int) {
            // ENDED restarts playback, and the same state is still forwarded to
            // onPlayerStateChange, where it matches no branch beyond the helper notification.
            if (playbackState == Player.STATE_ENDED) {
                onVideoComplete()
            }
            onPlayerStateChange(itemView, playbackState)
        }
    }
}
