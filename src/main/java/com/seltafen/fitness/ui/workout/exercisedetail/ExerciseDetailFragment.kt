/*
 * Shows one exercise's details: it asks the view model for the exercise named by the argument
 * string, then fills the texts and the instruction list and picks a media view from the content
 * URL. The media view is a Glide image or GIF, an embedded YouTube player, or an ExoPlayer view
 * driven by ASPlayer, with Vimeo links first turned into a playable link by the view model. The
 * isPaused flag is shared by lifecycle and player callbacks: onResume and onPause set it,
 * playerState applies it to whichever player exists, and every ExoPlayer STATE_READY applies it
 * again. The fields url, bufferStartTime and totalWaitTime are written by onPlayableUrl and
 * PlayerEventListener and read by the analytics methods that log start time, failures and the
 * rebuffering ratio. The fragment must be built through newInstance, because viewInitialization
 * requires the argument.
 */
package com.seltafen.fitness.ui.workout.exercisedetail

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.base.BaseFitbudFragment
import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseDetailData
import com.seltafen.fitness.modules.workout.viewmodel.ExerciseDetailViewModel
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.getColorFromRes
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.helper.ASPlayer
import com.seltafen.fitness.ui.workout.exercisedetail.adapter.ExerciseInstructionAdapter
import com.seltafen.repository.data.vimeo.VimeoConfig
import com.seltafen.repository.util.AnalyticsUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.max

class ExerciseDetailFragment : BaseFitbudFragment<ExerciseDetailViewModel>() {

    override val viewModel by viewModel<ExerciseDetailViewModel>()
    private var rvAdapter: ExerciseInstructionAdapter? = null
    private var playerHelper: ASPlayer? = null
    /**
     * Bundle key for the exercise reference. newInstance writes it on the new instance inside
     * apply, so the writer and viewInitialization use the same key.
     */
    val exerciseRefPath = "exerciseRefPath"
    private var markVideoComplete: Boolean = false
    private var ytPlayer: YouTubePlayer? = null
    /**
     * Chooses the status bar colour. In this class it is only ever set to false (in updateData),
     * so statusBarColor gives black.
     */
    private var isThemeLight = false
    /**
     * Last link passed to onPlayableUrl; analytics logs only its last path segment. While it is
     * empty, analyticsRebufRatio logs nothing.
     */
    private var url = ""
    private var isPaused = true
    /**
     * Used as the played time in analyticsRebufRatio when the player reports position 0.
     */
    private var playbackPosition = 0L
    /**
     * Wall-clock milliseconds when a wait for playback began; 0 means no wait is being timed.
     */
    private var bufferStartTime = 0L
    /**
     * Whole seconds of waiting added up across starts and rebuffers; 0 also means the first start
     * has not been counted yet.
     */
    private var totalWaitTime = 0
    override fun statusBarColor(): Int =
            if (isThemeLight) R.color.white else R.color.black


    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // The !! throws if the argument is missing. The result is not returned here; it arrives
        // later through exerciseLiveData.
        viewModel.getExerciseDetails(requireArguments().getString(exerciseRefPath)!!)
        // The observer is bound to viewLifecycleOwner, so it stops once the view is destroyed. Any
        // state other than Success or Failure falls through without action.
        viewModel.exerciseLiveData.observe(viewLifecycleOwner, object : Observer<DataState<ExerciseDetailData>> {
            override fun onChanged(it: DataState<ExerciseDetailData>) {
                when (it) {
                    is DataState.Success -> {
                        updateData(it.data)
                    }
                    is DataState.Failure -> {
                        context?.showShortToast(it.errorMessage)
                    }
                }

            }

        })
        requireView().findViewById<RecyclerView>(R.id.instructionRecyclerview).isNestedScrollingEnabled = false
        requireView().findViewById<AppCompatImageView>(R.id.exitButton).setOnClickListener {
            // Inside an ExerciseDetailSheetFragment the exit button dismisses that sheet; anywhere
            // else it goes back through the activity.
            if (parentFragment != null && parentFragment is ExerciseDetailSheetFragment) {
                (parentFragment as ExerciseDetailSheetFragment).dismiss()
            } else {
                activity?.onBackPressed()
            }
        }
    }


    override fun getLayoutRes(): Int {
        return R.layout.fragment_exercise_details
    }

    companion object {
        /**
         * Bundles the reference under exerciseRefPath, which viewInitialization later reads with
         * !!.
         */
        fun newInstance(exerciseRef: String) =
            ExerciseDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(exerciseRefPath, exerciseRef)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the bars, then resumes whichever player exists by clearing isPaused.
        initStatusAndNavigationBar()
        isPaused = false
        playerState()
    }

    override fun onPause() {
        super.onPause()
        // Marks the screen paused so playerState pauses both players. The flag also holds back
        // playback that reaches READY later.
        isPaused = true
        playerState()
    }

    /**
     * Logs waiting time / (played seconds + waiting time). Example: totalWaitTime 3 and a position
     * of 27000 give 27000 / 1000 = 27, so 3 / 30 = 0.1. If both are 0 the double division gives
     * NaN, which is logged as "NaN". Any exception is swallowed so analytics cannot break
     * playback.
     */
    private fun analyticsRebufRatio(replay: Boolean) {
        try {
            val positionSeconds: Long = (playerHelper?.getCurrentPosition() ?: 0L) / 1000
            if (url.isNotEmpty()) {
                val timePlayed = if(positionSeconds == 0L)  playbackPosition else positionSeconds
                val ratio = totalWaitTime.toDouble() / (timePlayed + totalWaitTime)
                AnalyticsUtils.logEvent(
                    "play_rebuf_ratio", hashMapOf(
                        "ratio" to ratio.toString(),
                        "url" to Uri.parse(url)?.lastPathSegment,
                        "replay" to replay.toString()
                    )
                )
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * err is null when the call comes from the 10-second start timeout, and holds the playback
     * exception message otherwise.
     */
    private fun analyticsPlayFail(err: String?) {

        AnalyticsUtils.logEvent(
            "play_fail", hashMapOf(
                "error_msg" to err,
                "url" to Uri.parse(url)?.lastPathSegment
            )
        )
    }

    /**
     * Picks a media view from contentType and contentUrl, then fills the text fields. If the URL
     * is present but contentType is empty or matches no branch, no media is set up, but the theme
     * flag and the texts are still applied.
     */
    fun updateData(it: ExerciseDetailData) {
        if (!it.contentUrl.isNullOrEmpty()) {
            if (!it.contentType.isNullOrEmpty()) {
                // The IMAGE enum value is checked before the literal names. A .gif link gets a
                // black exit icon and the GIF loader; any other link gets the still-image loader.
                if (it.contentType == MediaEnums.IMAGE.value) {
                    if (it.contentUrl?.endsWith(".gif") == true) {
                        it.contentUrl?.let { contentUrl ->
                            requireView().findViewById<AppCompatImageView>(R.id.exitButton)
                                .setColorFilter(requireContext().getColorFromRes(R.color.black))
                            setUpGif(contentUrl)
                        }
                    } else {
                        it.contentUrl?.let { contentUrl -> setUpImage(contentUrl) }
                    }
                } else if (it.contentType == "vimeo" || it.contentType == "youtube" || it.contentType == "link"
                    || it.contentType == "video" || it.contentType == "image"
                ) {
                    if (it.contentType == "image") {
                        if (it.contentType?.endsWith(".gif") == true) {
                            setUpVideo(it.contentUrl)
                        } else {
                            it.contentUrl?.let { contentUrl -> setUpImage(contentUrl) }
                        }
                    } else {
                        // Vimeo, YouTube, link and video types all go to setUpVideo. setUpVideo
                        // then chooses a player from the URL text, not from contentType.
                        setUpVideo(it.contentUrl)
                    }
                }
            }
            isThemeLight = false
        } else {
            // With no media, the exit icon is tinted black, the header background is hidden and
            // the title is moved down. Example: a 16 px margin gives margins of (16, 48, 16, 0).
            requireView().findViewById<AppCompatImageView>(R.id.exitButton)
                .setColorFilter(requireContext().getColorFromRes(R.color.black))
            val clTitle = requireView().findViewById<AppCompatTextView>(R.id.titleText)
            val layoutParams = clTitle.layoutParams as ViewGroup.MarginLayoutParams
            val margin = resources.getDimensionPixelOffset(R.dimen.exercise_detail_title_left_margin)
            layoutParams.setMargins(margin, margin * 3, margin, 0)
            requireView().findViewById<AppCompatTextView>(R.id.titleText).layoutParams = layoutParams
            requireView().findViewById<View>(R.id.backgroundView).visibility = View.GONE
        }
        // Runs again here because isThemeLight may have just changed.
        initStatusAndNavigationBar()
        requireView().findViewById<AppCompatTextView>(R.id.headerTitle).text = it.name?.trim()
        requireView().findViewById<AppCompatTextView>(R.id.titleText).text = it.name?.trim()
        requireView().findViewById<AppCompatTextView>(R.id.titleDescText).text = it.description
        // Each Visibility call takes a condition and a title/description pair. The description
        // texts below are set even when the pair is hidden.
        Visibility(
            !it.muscleGroup.isNullOrEmpty(),
            requireView().findViewById(R.id.muscleTitleText),
            requireView().findViewById(R.id.muscleDescText)
        )

        Visibility(
            !it.bodyParts.isNullOrEmpty(),
            requireView().findViewById(R.id.bodyPartTitleText),
            requireView().findViewById(R.id.bodyPartDescText)
        )

        Visibility(
            !it.equipments.isNullOrEmpty(),
            requireView().findViewById(R.id.equipTitleText),
            requireView().findViewById(R.id.equipDescText)
        )
        requireView().findViewById<AppCompatTextView>(R.id.muscleDescText).text = it.muscleGroup
        requireView().findViewById<AppCompatTextView>(R.id.equipDescText).text = it.equipments
        requireView().findViewById<AppCompatTextView>(R.id.bodyPartDescText).text = it.bodyParts
        // A new adapter replaces any earlier one on each update. With no instructions the list
        // keeps its old adapter and only the heading is hidden.
        if (it.instructions.isNotEmpty()) {
            rvAdapter = ExerciseInstructionAdapter(it.instructions)
            requireView().findViewById<RecyclerView>(R.id.instructionRecyclerview).adapter = rvAdapter
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.instructionTitle).visibility = View.GONE
        }
    }

    /**
     * A null URL does nothing. Any earlier ASPlayer is released and loses the shared listener
     * before a new one is made, so an old player cannot change the timing fields. isPaused is
     * cleared so that READY starts playback.
     */
    private fun setUpVideo(url: String?) {
        url?.let {
            Visibility(true, requireView().findViewById(R.id.progressBar))
            // isVideoSquare returns a nullable value; only true switches the view to zoom
            // resizing.
            if (viewModel.isVideoSquare() == true) {
                requireView().findViewById<PlayerView>(R.id.pvVideoPlayer).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
            }
            playerHelper?.releasePlayer()
            playerHelper?.removeListener(playerEventListener)
            playerHelper = ASPlayer(requireView().findViewById<PlayerView>(R.id.pvVideoPlayer), false)
            isPaused = false
            resolveUrl(it)
        }
    }

    /**
     * Chooses a path by substring, in this order: "vimeo", then "youtube", then a ".gif" ending,
     * otherwise a direct link. A URL holding both names goes to Vimeo. For Vimeo, a path ending in
     * /12345 gives the id "12345". The view model is asked for a config, and only a successful
     * response with a playable link reaches onPlayableUrl. A failed response leaves the progress
     * bar showing.
     */
    private fun resolveUrl(url: String) {
        if (url.contains("vimeo")) {
            Uri.parse(url).lastPathSegment?.let {
                viewModel.getVimeoConfig(it)
                    .observe(
                        viewLifecycleOwner,
                        object : Observer<Resource<VimeoConfig>> {
                            override fun onChanged(response: Resource<VimeoConfig>) {
                                if (response.isSuccessful()) {
                                    response.data()?.playableLink?.let { onPlayableUrl(it) }
                                }
                            }
                        }
                    )
            }
        } else if (url.contains("youtube")) {
            // The video id is the text after the first "v=" up to the next "&". If there is no
            // "v=", nothing is set up and the progress bar stays visible.
            url.split("v=").getOrNull(1)?.substringBefore("&")?.let { id ->
                Visibility(false, requireView().findViewById(R.id.pvVideoPlayer))
                // The ExoPlayer view is hidden and the YouTube view is shown instead. The YouTube
                // view is added as a lifecycle observer of the view, so it follows that lifecycle.
                // Each call adds another observer and another listener.
                Visibility(true, requireView().findViewById(R.id.ytPlayerView))
                viewLifecycleOwner.lifecycle.addObserver(
                    requireView().findViewById<YouTubePlayerView>(R.id.ytPlayerView)
                )
                requireView().findViewById<YouTubePlayerView>(R.id.ytPlayerView)
                    .addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                        override fun onReady(youTubePlayer: YouTubePlayer) {
                            onYTPlayerReady(id, youTubePlayer)
                        }

                        override fun onStateChange(
                            youTubePlayer: YouTubePlayer,
                            state: PlayerConstants.PlayerState
                        ) {
                            onYTPlayerStateChange(youTubePlayer, state)
                        }

                        override fun onError(
                            youTubePlayer: YouTubePlayer,
                            error: PlayerConstants.PlayerError
                        ) {
                            onYTPlayerError(youTubePlayer, error)
                        }
                    })
            }
        } else if (url.endsWith(".gif")) {
            setUpGif(url)
        } else {
            onPlayableUrl(url)
        }
    }

    /**
     * Hides both players and shows the image view and the spinner on a grey background. A failed
     * load shows the error text on black. Both callbacks return false, so Glide still updates the
     * target as usual. Still images are center-cropped.
     */
    private fun setUpImage(gifUrl: String) {
        Visibility(
            false, requireView().findViewById(R.id.pvVideoPlayer),
            requireView().findViewById(R.id.ytPlayerView)
        )
        Visibility(
            true,
            requireView().findViewById(R.id.mediaIv), requireView().findViewById(R.id.progressBar)
        )
        requireView().findViewById<View>(R.id.backgroundView).setBackgroundColor(resources.getColor(R.color.background_grey))
        Glide.with(this).asBitmap().load(gifUrl)
            .listener(object : RequestListener<Bitmap?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Visibility(false, requireView().findViewById(R.id.progressBar))
                    Visibility(true, requireView().findViewById(R.id.tvVideoError))
                    if (requireView().findViewById<View>(R.id.backgroundView) != null) {
                        requireView().findViewById<View>(R.id.backgroundView)
                            .setBackgroundColor(Color.BLACK)
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap?>,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Visibility(false, requireView().findViewById(R.id.progressBar))
                    return false
                }
            })
            .centerCrop().into(requireView().findViewById<AppCompatImageView>(R.id.mediaIv))
    }

    /**
     * Same steps as setUpImage, but it decodes an animated GIF and fits it inside the view instead
     * of cropping it.
     */
    private fun setUpGif(gifUrl: String) {
        Visibility(
            false, requireView().findViewById(R.id.pvVideoPlayer),
            requireView().findViewById(R.id.ytPlayerView)
        )
        Visibility(
            true,
            requireView().findViewById(R.id.mediaIv), requireView().findViewById(R.id.progressBar)
        )
        requireView().findViewById<View>(R.id.backgroundView)
            .setBackgroundColor(resources.getColor(R.color.background_grey))
        Glide.with(this).asGif().load(gifUrl)
            .listener(object : RequestListener<GifDrawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Visibility(false, requireView().findViewById(R.id.progressBar))
                    Visibility(true, requireView().findViewById(R.id.tvVideoError))
                    if (requireView().findViewById<View>(R.id.backgroundView) != null) {
                        requireView().findViewById<View>(R.id.backgroundView)
                            .setBackgroundColor(Color.BLACK)
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: GifDrawable?,
                    model: Any?,
                    target: Target<GifDrawable?>,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Visibility(false, requireView().findViewById(R.id.progressBar))
                    return false
                }
            }).fitCenter()
            .into(requireView().findViewById<AppCompatImageView>(R.id.mediaIv))
    }

    /**
     * Kept as one instance so that removeListener in setUpVideo and onDestroy removes the same
     * object that was passed to play.
     */
    private val playerEventListener = PlayerEventListener()

    /**
     * Does nothing unless setUpVideo has made playerHelper. It starts the wait clock, records the
     * link for analytics and posts a 10-second start check on the current looper. It sets mute
     * before handing the link and listener to ASPlayer's play function.
     */
    private fun onPlayableUrl(url: String) {
        playerHelper?.apply {
            bufferStartTime = System.currentTimeMillis()
            this@ExerciseDetailFragment.url = url
            Looper.myLooper()?.let {
                Handler(it)
                    .postDelayed(object : Runnable {
                        override fun run() {
                            // The check is skipped if the fragment has left its activity or is
                            // hidden by the time it runs.
                            if (activity == null ||
                                isDetached ||
                                !isVisible
                            ) {
                                return
                            }
                            // If no time has been added to totalWaitTime within 10 seconds, the
                            // start is logged as a failure with no message. A start that reached
                            // READY in under a second leaves it at 0 but clears bufferStartTime,
                            // so it is not logged.
                            if (totalWaitTime == 0 && bufferStartTime > 0) {
                                analyticsPlayFail(null)
                            }
                        }
                    }, 10000)
            }
            mute(viewModel.isAudioDisabled())
            play.invoke(url, playerEventListener)
        }
    }


    /**
     * ytPlayer is assigned before mute so the mute reaches it. cueVideo loads the video at 0 s,
     * and the VIDEO_CUED branch of onYTPlayerStateChange then calls play(). The default UI is
     * installed with its play/pause button hidden.
     */
    internal fun onYTPlayerReady(videoId: String, youTubePlayer: YouTubePlayer) {
        Visibility(false, requireView().findViewById(R.id.progressBar))
        ytPlayer = youTubePlayer
        mute(viewModel.isAudioDisabled())
        ytPlayer?.cueVideo(videoId, 0f)
        val uiController = DefaultPlayerUiController(
            requireView().findViewById<YouTubePlayerView>(R.id.ytPlayerView), youTubePlayer
        )
        requireView().findViewById<YouTubePlayerView>(R.id.ytPlayerView).setCustomPlayerUi(uiController.rootView)
        uiController.showPlayPauseButton(false)
    }


    /**
     * Called on ExoPlayer STATE_ENDED. It rewinds both players to 0 and plays again, so the video
     * loops.
     */
    internal fun onVideoComplete() {
        seekTo(0)
        play()
    }

    internal fun onYTPlayerStateChange(
        youTubePlayer: YouTubePlayer,
        state: PlayerConstants.PlayerState
    ) {
        // Only three states matter: a cued video starts playing, buffering shows the spinner and
        // playing hides it. Other states are ignored.
        when (state) {

            PlayerConstants.PlayerState.VIDEO_CUED -> {
                play()
            }

            PlayerConstants.PlayerState.BUFFERING -> {
                Visibility(true, requireView().findViewById(R.id.progressBar))
            }

            PlayerConstants.PlayerState.PLAYING -> {
                Visibility(false, requireView().findViewById(R.id.progressBar))
            }
            else -> {
            }
        }
    }

    /**
     * Only the spinner is hidden; YouTube errors are not sent to analytics.
     */
    internal fun onYTPlayerError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        Visibility(false, requireView().findViewById(R.id.progressBar))
    }

    /**
     * Runs after PlayerEventListener has updated the timing fields. IDLE counts as paused and
     * shows the error text. READY reapplies isPaused, so a pause made while loading still holds
     * when the media is ready.
     */
    private fun onPlayerStateChange(playbackState: Int) {
        playerHelper?.onPlayerStateChange()
        when (playbackState) {
            Player.STATE_IDLE -> {
                isPaused = true
                Visibility(false, requireView().findViewById(R.id.progressBar))
                Visibility(true, requireView().findViewById(R.id.tvVideoError))
            }

            Player.STATE_BUFFERING -> {
                Visibility(true, requireView().findViewById(R.id.progressBar))
            }

            Player.STATE_READY -> {
                Visibility(false, requireView().findViewById(R.id.progressBar))
                playerState()
            }
        }
    }

    /**
     * Applies the flag to both players; each call is skipped when that player is null.
     */
    private fun playerState() {
        if (isPaused) {
            pause()
        } else {
            play()
        }
    }

    /**
     * null counts as "not muted". The YouTube player and ASPlayer get the same setting.
     */
    private fun mute(shouldMute: Boolean?) {
        if (shouldMute == true) {
            ytPlayer?.mute()
        } else {
            ytPlayer?.unMute()
        }
        playerHelper?.toggleAudio(shouldMute == true)
    }

    /**
     * position is in seconds: ASPlayer gets milliseconds and YouTube gets seconds clamped at 0.
     * Example: 5 gives 5000 and 5.0; -2 gives -2000 and 0.0.
     */
    fun seekTo(position: Long) {
        playerHelper?.seekTo(position * 1000)
        ytPlayer?.seekTo(max(0L, position).toFloat())
    }

    private fun play() {
        ytPlayer?.play()
        playerHelper?.play()
    }

    private fun pause() {
        ytPlayer?.pause()
        playerHelper?.pause()
    }

    /**
     * Releases the ExoPlayer and detaches the shared listener when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        playerHelper?.releasePlayer()
        playerHelper?.removeListener(playerEventListener)
    }

    /**
     * Inner class, so it can read and write the fragment's timing fields and url.
     */
    private inner class PlayerEventListener : Player.Listener {


        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            analyticsPlayFail(error.message)
        }

        /**
         * Time is counted in whole seconds. Example: READY at 2700 ms after bufferStartTime adds
         * 2, and the first counted start is logged as play_start_time. Clearing bufferStartTime
         * stops the same wait from being counted twice and makes the 10-second check skip the
         * failure log.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> {
                    if (bufferStartTime > 0) {
                        val seconds =
                            ((System.currentTimeMillis() - bufferStartTime) / 1000).toInt()
                        bufferStartTime = 0
                        if (totalWaitTime == 0) {
                            AnalyticsUtils.logEvent(
                                "play_start_time", hashMapOf(
                                    "seconds" to seconds.toString(),
                                    "url" to Uri.parse(url)?.lastPathSegment,
                                    "replay" to "false"
                                )
                            )
                        }
                        totalWaitTime += seconds
                    }
                }
                // Rebuffer timing starts only once some wait has been counted. If the first start
                // took under a second, totalWaitTime stays 0 and later buffering is not timed.
                Player.STATE_BUFFERING -> {
                    if (totalWaitTime > 0) {
                        bufferStartTime = System.currentTimeMillis()
                    }
                }
                // Logs the ratio for the finished run, then sets totalWaitTime to 1. Because it is
                // no longer 0, the next READY is not logged as a first start, and rebuffers during
                // the replay are timed. A zero-second replay start is logged instead.
                Player.STATE_ENDED -> {
                    analyticsRebufRatio(true)
                    totalWaitTime = 1
                    onVideoComplete()
                    AnalyticsUtils.logEvent(
                        "play_start_time", hashMapOf(
                            "seconds" to "0",
                            "url" to Uri.parse(url)?.lastPathSegment,
                            "replay" to "true"
                        )
                    )
                }
            }
            // The fragment-level handling runs after the bookkeeping, so playerState on READY sees
            // the updated fields.
            onPlayerStateChange(playbackState)
        }

    }

}
