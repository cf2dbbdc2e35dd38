/*
 * Binds media list items in a RecyclerView adapter delegate. An item with a video URL plays in the
 * YouTube view when the URL contains "youtube", and through the ASPlayer helper otherwise. An item
 * without a video URL shows its image, loaded by Glide. All video holders share the delegate's
 * ytPlayer, playerHelper and playerEventListener fields, so each video bind releases the old
 * helper, creates a new one and swaps the lifecycle observer that forwards pause, resume and
 * destroy. Player callbacks return through the state-change handlers, which toggle the progress
 * bar and restart playback at the end.
 */
package com.seltafen.fitness.nutrition.delegates

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.MediaCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.helper.ASPlayer
import com.seltafen.fitness.ui.workout.ASYoutubePlayerListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.Player
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController
import kotlinx.android.synthetic.main.item_media.view.*
import kotlin.math.max

/**
 * The lifecycle of lifeCycleOwner gets both the YouTube view and the pause/resume/destroy
 * observer, so playback follows that owner's state.
 */
class MediaDelegate(val lifeCycleOwner: LifecycleOwner) :
    AbsListItemAdapterDelegate<MediaCell, Cell, MediaDelegate.CardAdapterViewHolder>() {
    /**
     * Set only in onYTPlayerReady, so it stays null until a YouTube video is ready. Until then,
     * the ?. calls leave the YouTube side out.
     */
    private var ytPlayer: YouTubePlayer? = null
    /**
     * Reassigned on every video bind after release() frees the previous instance. Calling pause,
     * resume, seekTo or play before any video bind throws, because it is lateinit.
     */
    internal lateinit var playerHelper: ASPlayer
    internal lateinit var playerEventListener: PlayerEventListener
    /**
     * The observer of the latest media bind; it acts on the shared player fields, so one is enough
     * and the previous one is removed before another is added.
     */
    private var lifecycleObserver: LifecycleObserver? = null

    /**
     * Only logs here, since onBindViewHolder marks each bound holder as non-recyclable.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        dump("onViewRecycled")
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is MediaCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_media, parent, false)
        return CardAdapterViewHolder(view)
    }

    override fun onBindViewHolder(
        item: MediaCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        // Keeping the holder out of the recycled pool stops a view that holds a live player from
        // being handed to another item.
        holder.setIsRecyclable(false)
        holder.bind(item)
    }

    private fun resolveUrl(itemView: View, url: String) = with(itemView) {
        when {
            // If url contains youtube string then play in webview and retrieve only video id
            url.contains("youtube") -> {
                url.split("v=").getOrNull(1)?.let { videoId ->
                    Visibility(false, itemView.pvVideoPlayer)
                    Visibility(true, itemView.ytPlayerView)
                    // The YouTube view follows the owner's lifecycle. Its listener is kept in the
                    // view's tag, so a rebind of the same view replaces it instead of adding one more.
                    lifeCycleOwner.lifecycle.addObserver(itemView.ytPlayerView)
                    // The tag is null on the first bind of this view, so there is nothing to
                    // remove yet.
                    itemView.ytPlayerView.getTag()?.let { tag ->
                        itemView.ytPlayerView.removeYouTubePlayerListener(tag as ASYoutubePlayerListener)
                    }
                    itemView.ytPlayerView.addYouTubePlayerListener(object :
                        ASYoutubePlayerListener() {
                        override fun onReady(youTubePlayer: YouTubePlayer) {
                            onYTPlayerReady(itemView, videoId, youTubePlayer)
                        }

                        override fun onStateChange(
                            youTubePlayer: YouTubePlayer,
                            state: PlayerConstants.PlayerState
                        ) {
                            super.onStateChange(youTubePlayer, state)
                            // ENDED restarts the video rather than reaching onYTPlayerStateChange,
                            // which has no branch for it.
                            if (state == PlayerConstants.PlayerState.ENDED) {
                                onVideoComplete()
                            } else {
                                onYTPlayerStateChange(itemView, youTubePlayer, state)
                            }
                        }

                        override fun onError(
                            youTubePlayer: YouTubePlayer,
                            error: PlayerConstants.PlayerError
                        ) {
                            super.onError(youTubePlayer, error)
                            onYTPlayerError(itemView, youTubePlayer, error)
                        }
                    }.also { itemView.ytPlayerView.setTag(it) })
                }
            }
            // Otherwise the url is played with the exo player
            else -> onPlayableUrl(itemView, url)
        }
    }

    internal fun onYTPlayerError(
        itemView: View,
        youTubePlayer: YouTubePlayer,
        error: PlayerConstants.PlayerError
    ) = itemView.run {
        // Only the progress bar is affected; the player and the error value are not used.
        Visibility(false, progressBar)
    }

    internal fun onYTPlayerStateChange(
        itemView: View,
        youTubePlayer: YouTubePlayer,
        state: PlayerConstants.PlayerState
    ) = itemView.run {
        when (state) {
            PlayerConstants.PlayerState.VIDEO_CUED -> {
                // A cued video starts here, through play(), which also resumes playerHelper.
                play()
            }
            PlayerConstants.PlayerState.PLAYING -> {
                Visibility(false, progressBar)
            }
            PlayerConstants.PlayerState.BUFFERING -> {
                Visibility(true, progressBar)
            }
            else -> {
            }
        }
    }

    /**
     * Restarts from the beginning. seekTo(0) sends 0 ms to the helper and 0f seconds to the
     * YouTube player, then both are told to play.
     */
    internal fun onVideoComplete() {
        seekTo(0)
        play()
    }

    internal fun onYTPlayerReady(
        itemView: View,
        videoId: String,
        youTubePlayer: YouTubePlayer?
    ): PlayerUiController? = itemView.run {
        Visibility(false, progressBar)
        // Stored so that pause, resume, seekTo and play reach this YouTube player as well.
        ytPlayer = youTubePlayer
        youTubePlayer?.run {
            // cueVideo loads without starting. Playback begins when VIDEO_CUED arrives in
            // onYTPlayerStateChange.
            cueVideo(videoId, 0f)
        }
        // The served player has no built-in controls, so the default controller is attached here.
        youTubePlayer?.let { DefaultPlayerUiController(ytPlayerView, it) }
            ?.also { ytPlayerView.setCustomPlayerUi(it.rootView) }
            ?.showPlayPauseButton(true)
    }

    /**
     * Reached from PlayerEventListener on every ExoPlayer state change. The helper is notified
     * first, then the progress bar follows the state.
     */
    private fun onPlayerStateChange(itemView: View, playbackState: Int): Unit = itemView.run {
        playerHelper.onPlayerStateChange()
        when (playbackState) {
            Player.STATE_IDLE -> {
                Visibility(false, progressBar)
            }
            Player.STATE_BUFFERING -> {
                Visibility(true, progressBar)
            }
            Player.STATE_READY -> {
                Visibility(false, progressBar)
                // On READY, the helper's play-when-ready flag decides whether play() or pause() is
                // called. Either call also reaches ytPlayer if one is set.
                if (playerHelper.isPlayWhenReady()) {
                    play()
                } else {
                    pause()
                }
            }
        }
    }

    private fun onPlayableUrl(itemView: View, url: String) = itemView.run {
        // The helper is told to play before the url and the shared playerEventListener are handed
        // to it.
        playerHelper.play()
        playerHelper.play(url, playerEventListener)
    }

    internal fun pause() {
        ytPlayer?.pause()
        playerHelper.pause()
    }

    internal fun resume() {
        ytPlayer?.play()
        playerHelper.play()
    }

    /**
     * position is in seconds. The helper gets milliseconds (5 becomes 5000), and the YouTube
     * player gets seconds as a float, clamped to at least 0 (-3 becomes 0f).
     */
    fun seekTo(position: Long) {
        playerHelper.seekTo(position * 1000)
        ytPlayer?.let { ytPlayer ->
            ytPlayer.seekTo(max(0f, position.toFloat()))
        }
    }

    private fun play() {
        ytPlayer?.let {
            ytPlayer?.play()
        }
        playerHelper.play()
    }

    private fun release() {
        // On the first video bind the lateinit helper is unset, and reading it would throw, so
        // release is skipped.
        if (this::playerHelper.isInitialized) {
            playerHelper.releasePlayer()
            playerHelper.removeListener(playerEventListener)
        }
    }

    inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: MediaCell) = with(itemView) {
            setIsRecyclable(false)
            val url = item.videoUrl
            // Both a null and an empty videoUrl take the image branch.
            val isMediaItem = !url.isNullOrEmpty()
            if (isMediaItem) {
                // The view tag records whether this holder shows video (true) or an image (false).
                itemView.setTag(true)
                Visibility(
                    true,
                    itemView.progressBar,
                    itemView.videoBackgroundView,
                    itemView.ytPlayerView,
                    itemView.pvVideoPlayer
                )
                Visibility(false, itemView.ivImage, itemView.holderImage)
                // The helper from any earlier bind is released and detached from its listener
                // before the field is replaced below.
                release()
                itemView.pvVideoPlayer.apply {
                    playerHelper = ASPlayer(this, false)
                }
                // The listener captures this itemView, so ExoPlayer state changes update this
                // holder's progress bar.
                playerEventListener = PlayerEventListener(this)
                // The previous bind's observer is removed first, so ON_PAUSE, ON_RESUME and
                // ON_DESTROY reach the shared playerHelper once.
                lifecycleObserver?.let { lifeCycleOwner.lifecycle.removeObserver(it) }
                lifeCycleOwner.lifecycle.addObserver(object : LifecycleObserver {
                    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                    fun onPause() {
                        pause()
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    fun onResume() {
                        resume()
                    }

                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    fun onDestroy() {
                        // Releases whichever helper is current when the owner is destroyed.
                        // Because the observer is replaced on each bind, this runs for one helper
                        // only.
                        playerHelper.releasePlayer()
                        playerHelper.removeListener(playerEventListener)
                    }
                }.also { lifecycleObserver = it })
                // url was already checked to be non-empty, so this call runs whenever the branch
                // is taken.
                item.videoUrl?.let { resolveUrl(itemView, it) }
            } else {
                itemView.setTag(false)
                Visibility(
                    false,
                    itemView.videoBackgroundView,
                    itemView.ytPlayerView,
                    itemView.pvVideoPlayer,
                    itemView.progressBar,
                    itemView.playPause
                )
                // videoBackgroundView was just hidden above and is shown again here together with
                // ivImage.
                Visibility(true, itemView.videoBackgroundView, itemView.ivImage)

                item.imageUrl?.let {

                    // Low-res images go to ivImageSmall with holderImage shown and
                    // videoBackgroundView hidden. Other images go to ivImage with the opposite
                    // visibility.
                    val bgView = if (item.isLowRes) itemView.ivImageSmall else itemView.ivImage
                    Visibility(item.isLowRes, itemView.holderImage)
                    Visibility(!item.isLowRes, itemView.videoBackgroundView)

                    Glide.with(itemView.context)
                        .asBitmap()
                        .load(optimizedImageUrl(it))
                        .placeholder(R.drawable.ic_placeholder_big)
                        .into(object : CustomTarget<Bitmap?>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap?>?
                            ) {
                                bgView.setImageBitmap(resource)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                                // When Glide clears the load, the placeholder drawable is put back
                                // in the same view.
                                bgView.setImageDrawable(placeholder)
                            }
                        })
                }
            }
        }
    }

    /**
     * Bound to the itemView of the bind that created it, and registered with the helper through
     * onPlayableUrl.
     */
    internal inner class PlayerEventListener(val itemView: View) : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // On ENDED the video restarts, and the state is still passed on. onPlayerStateChange
            // has no ENDED branch, so only the helper is notified.
            if (playbackState == Player.STATE_ENDED) {
                onVideoComplete()
            }
            onPlayerStateChange(itemView, playbackState)
        }
    }
}
