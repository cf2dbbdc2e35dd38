/*
 * Shows one exercise page of a live workout inside a parent fragment. It reads its position from
 * the arguments and takes that position's cell from a LiveWorkoutViewModel shared with the parent.
 * It fills the set counter, name, reps or duration and weight texts, then shows the first
 * supported media entry, either as an image through Glide or as a URL passed to the base player.
 * The flag noVideo and liveViewModel.showVideo together choose between the media layout (overlay
 * texts) and the fallback layout ("Main" texts over a gradient). updateState keeps playback and
 * texts in step with the view model and runs on resume, pause, player readiness, video completion
 * and view model events.
 */
package com.seltafen.fitness.ui.workout

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.extension.screenWidth
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.animateToHeight
import com.seltafen.fitness.support.utils.getMinuteSecond
import com.seltafen.repository.data.ExerciseTypeWo
import com.seltafen.repository.data.SegmentConfig
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.repository.util.ConfigUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController

/**
 * A simple [Fragment] subclass.
 * Use the [ASExerciseFragment.instance] factory method to
 * create an instance of this fragment.
 */
class ASExerciseFragment : BaseASPlayerFragment() {

    /**
     * KEY_POSITION is the argument key for the page index, which updateState compares with
     * liveViewModel.activeIndex.
     */
    companion object {
        const val KEY_POSITION = "key_position"

        /**
         * Stores the position in the fragment's arguments Bundle, which Android restores when it
         * recreates the fragment, so the index survives recreation.
         */
        fun instance(
            position: Int
        ): ASExerciseFragment {
            val fragment = ASExerciseFragment()
            val args = Bundle()
            args.putInt(KEY_POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The order matters: colors and the position come first, then setUpView fills the texts, then
     * media is chosen, which sets noVideo. Observers and click listeners are registered last, on
     * viewLifecycleOwner.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Setting matchConstraintMaxHeight to the screen width keeps a match-constraint video area
        // no taller than the screen is wide.
        val videoViewParams = requireView().findViewById<View>(R.id.videoView).layoutParams
        (videoViewParams as ConstraintLayout.LayoutParams).matchConstraintMaxHeight =
            screenWidth

        // The listener is never removed, so it runs on every layout pass. It writes the parent's
        // defaultVideoViewHeight only while that value is still 0, and that height is later the
        // target when picker mode ends. If the parent is not a LiveWorkoutFragment, the safe call
        // yields null, null == 0 is false, and nothing is written.
        requireView().findViewById<View>(R.id.videoView).viewTreeObserver.addOnGlobalLayoutListener {
            val liveWorkoutFragment = parentFragment as? LiveWorkoutFragment
            if (liveWorkoutFragment?.defaultVideoViewHeight == 0) {
                val liveWorkoutFragment = parentFragment as? LiveWorkoutFragment
                liveWorkoutFragment?.defaultVideoViewHeight =
                    requireView().findViewById<View>(R.id.videoView).height
            }
        }

        activity?.apply {
            // Reads the themed text color, with white as the default. The hex round trip turns,
            // for example, 0xFFFFFFFF into "#ffffffff" before Color.parseColor reads it back. The
            // result is applied to five text views, and attributes.recycle() then releases the
            // TypedArray.
            val attributes = obtainStyledAttributes(intArrayOf(R.attr.live_wo_text_color))
            val color = attributes.getColor(
                0,
                ContextCompat.getColor(this, R.color.white)
            )
            val colorHex: String =
                "#" + Integer.toHexString(color)
            requireView().findViewById<AppCompatTextView>(R.id.tvSetCountPrefix).setTextColor(Color.parseColor(colorHex))
            requireView().findViewById<AppCompatTextView>(R.id.tvSetCountSuffix).setTextColor(Color.parseColor(colorHex))
            requireView().findViewById<AppCompatTextView>(R.id.exerciseName).setTextColor(Color.parseColor(colorHex))
            requireView().findViewById<AppCompatTextView>(R.id.primaryText).setTextColor(Color.parseColor(colorHex))
            requireView().findViewById<AppCompatTextView>(R.id.primaryTextWt).setTextColor(Color.parseColor(colorHex))
            attributes.recycle()
        }

        // Bundle.getInt returns 0 for a missing key, so this run block shows the toast and stops
        // setup only when the arguments themselves are null.
        val position = arguments?.getInt(KEY_POSITION) ?: run {
            Toast.makeText(activity, "Invalid State", Toast.LENGTH_LONG).show()
            return
        }
        val cell = liveViewModel.getExerciseCell(position)

        // setUpView runs before the media branch, so noVideo is still false here. The next
        // updateState call redraws the texts with the final flag.
        setUpView(cell)
        // First supported media entry; without one, fall back to the thumbnail
        cell.exerciseWrap?.exercise?.media?.filter { media ->
            (media.type == "vimeo"
                    || media.type == "youtube"
                    || media.type == "link"
                    || media.type == "video"
                    || media.type == "image"
                    )
        }?.getOrNull(0)?.let { media ->
            val url = media.url

            // The let block returns Unit, never null, so a supported entry without a URL turns the
            // video off and never falls through to the thumbnail branch below.
            if (url != null) {
                // The test is case-sensitive. For example, "a.png" is loaded as an image, while an
                // image whose URL ends in ".gif" goes to setUpVideo and then to resolveUrl in the
                // base class.
                if (media.type == "image" && !url.endsWith(".gif")) {
                    setUpImage(url)
                } else {
                    setUpVideo(url)
                }
            } else {
                noVideo = true
                disableVideo(true)
            }

        } ?: if (liveViewModel.showThumbnail()) {
            if (cell.exerciseWrap?.exercise?.thumbnail.isNullOrEmpty()) {
                noVideo = true
                disableVideo(true)
            } else {
                cell.exerciseWrap?.exercise?.thumbnail?.let {
                    setUpImage(it)
                }
            }
        } else {
            noVideo = true
            disableVideo(true)
        }

        // When picker mode is already on at creation, the height is set at once, with no
        // animation. Outside a LiveWorkoutFragment the current height is kept, and it may still be
        // 0 before the first layout.
        if (liveViewModel.pickerMode.value == true) {
            val params = requireView().findViewById<View>(R.id.videoView).layoutParams
            (params as ConstraintLayout.LayoutParams).apply {
                height = if (parentFragment is LiveWorkoutFragment) {
                    (parentFragment as LiveWorkoutFragment).collapsedVideoViewHeight
                } else {
                    requireView().findViewById<View>(R.id.videoView).height
                }
            }
            requireView().findViewById<View>(R.id.videoView).requestLayout()
        }

        // Bound to the view lifecycle, so this observer is removed when the view is destroyed and
        // updateState, which uses requireView(), only runs while the view exists.
        liveViewModel.pauseListener.observe(viewLifecycleOwner, Observer {
            updateState()
        })

        // Fills the fallback background with a gradient of the configured workout colors, drawn
        // from top-right to bottom-left.
        requireView().findViewById<AppCompatImageView>(R.id.exerciseBackground).loadImage(
            ViewUtils.getGradientDrawable(
                ConfigUtils.getWorkoutColors(),
                GradientDrawable.Orientation.TR_BL
            ))
        // ASExerciseSpeechObserver gets this page's position and cell so it can react when the
        // active index changes.
        liveViewModel.activeIndexLiveData.observe(
            viewLifecycleOwner,
            ASExerciseSpeechObserver(position, cell, this)
        )

        // getUtteranceLiveData may return null, and in that case no observer is added.
        liveViewModel.getUtteranceLiveData()?.observe(
            viewLifecycleOwner, Observer { updateState() }
        )

        // Toggling picker mode animates the video area between the parent's collapsed and default
        // heights. The height > 0 checks skip the animation until the view has been measured.
        liveViewModel.pickerMode.observe(viewLifecycleOwner, Observer {
            if (it) {
                if (requireView().findViewById<View>(R.id.videoView).height > 0) {
                    val height = if (parentFragment is LiveWorkoutFragment) {
                        (parentFragment as LiveWorkoutFragment).collapsedVideoViewHeight
                    } else {
                        requireView().findViewById<View>(R.id.videoView).height
                    }
                    requireView().findViewById<View>(R.id.videoView).animateToHeight(height)
                }
            } else {
                if (requireView().findViewById<View>(R.id.videoView).height > 0) {
                    val height = if (parentFragment is LiveWorkoutFragment) {
                        (parentFragment as LiveWorkoutFragment).defaultVideoViewHeight
                    } else {
                        requireView().findViewById<View>(R.id.videoView).height
                    }
                    requireView().findViewById<View>(R.id.videoView).animateToHeight(height)

                }
            }
            // Equivalent to !showVideo || noVideo: the fallback layout is shown when video is
            // turned off globally or this page has no media.
            disableVideo(if (!liveViewModel.showVideo) true else noVideo)
        })

        requireView().findViewById<AppCompatImageView>(R.id.ivNote).setOnClickListener(
            ASExerciseNoteClickListener(cell, this)
        )

        requireView().findViewById<AppCompatImageView>(R.id.ivInfo).setOnClickListener(
            ASExerciseInfoClickListener(
                cell,
                this
            )
        )

        // There are two log history buttons, one for each layout, and disableVideo shows at most
        // one of them, and only when history exists.
        requireView().findViewById<AppCompatImageView>(R.id.logHistoryBtn).apply {
            setOnClickListener {
                showLogHistory()
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.logHistoryMainBtn).apply {
            setOnClickListener {
                showLogHistory()
            }
        }
    }

    /**
     * Wraps the whole text in three spans: 1.6 times the size, bold and white. The bold span is
     * inclusive at both ends, so text inserted at either edge is also bold.
     */
    private fun spanLarge(text: String): SpannableString {
        val secondaryText = SpannableString(text)
        secondaryText.setSpan(
            RelativeSizeSpan(1.6f),
            0,
            secondaryText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        secondaryText.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            secondaryText.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        secondaryText.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.white)),
            0,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return secondaryText
    }


    /**
     * Requests a pause of the workout first, so the session waits while the history sheet is open.
     */
    private fun showLogHistory() {
        liveViewModel.requestPause(true)
        LogHistorySheetFragment.instance()
            .show(parentFragmentManager, "javaClass")
    }

    override fun onPlayableUrl(url: String) {
        super.onPlayableUrl(url)
    }

    /**
     * The ViewModel is scoped to the parent fragment, so every exercise page under that parent
     * gets the same instance and shares activeIndex and the timers. requireParentFragment throws
     * if the fragment has no parent.
     */
    override fun getLiveWorkoutViewModel(): LiveWorkoutViewModel {
        return ViewModelProviders.of(
            requireParentFragment(),
            LiveWorkoutViewModel.PrefViewModelFactory(requireActivity().application, appPreference)
        )[LiveWorkoutViewModel::class.java]
    }


    /**
     * Only STATE_READY is handled. It hides the spinner and lets updateState decide whether this
     * page plays or stays paused.
     */
    override fun onPlayerStateChange(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                Visibility(false, requireView().findViewById(R.id.progressBar))
                updateState()
            }
        }
    }

    /**
     * Rewinds to the start. updateState then decides whether to play again, which repeats the clip
     * for the active page.
     */
    override fun onVideoComplete() {
        seekTo(0)
        updateState()
    }

    /**
     * Both player views are looked up in the current view each time they are requested, so they
     * must not be called before the view exists or after it is destroyed.
     */
    override fun playerView(): PlayerView = requireView().findViewById(R.id.playerView)

    override fun ytPlayerView(): YouTubePlayerView = requireView().findViewById(R.id.ytPlayerView)

    /**
     * cueVideo loads the video from 0 seconds without starting it. The custom UI hides the
     * play/pause and YouTube buttons, so these buttons cannot start playback and updateState
     * controls it.
     */
    override fun onYTPlayerReady(videoId: String, youTubePlayer: YouTubePlayer) {
        Visibility(false, requireView().findViewById(R.id.progressBar))
        ytPlayer = youTubePlayer
        ytPlayer?.cueVideo(videoId, 0f)
        if (requireView().findViewById<YouTubePlayerView>(R.id.ytPlayerView) != null) {
            val uiController = DefaultPlayerUiController(ytPlayerView(), youTubePlayer)
            ytPlayerView().setCustomPlayerUi(uiController.rootView)
            uiController.showPlayPauseButton(false)
            uiController.showYouTubeButton(false)
        }
    }

    /**
     * Playback is synced only once the video is cued, through updateState. All other player states
     * are ignored.
     */
    override fun onYTPlayerStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        when (state) {
            PlayerConstants.PlayerState.VIDEO_CUED -> {
                updateState()
            }
            else -> {
            }
        }
    }

    /**
     * An error only hides the spinner. The player views stay in place and noVideo is not changed.
     */
    override fun onYTPlayerError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        Visibility(false, requireView().findViewById(R.id.progressBar))
    }

    /**
     * Square videos get a 1:1 ratio and zoom to fill it, cropping the edges. Other videos use FIT,
     * which letterboxes inside the area. resolveUrl in the base class then handles the URL itself.
     */
    private fun setUpVideo(url: String) {

        Visibility(true, requireView().findViewById(R.id.progressBar))

        if (liveViewModel.isVideoSquare()) {
            playerView().resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            val params = playerView().layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = "1:1"
            playerView().layoutParams = params
        } else playerView().resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        resolveUrl(url)

    }

    /**
     * Hides both players and shows the image view with a spinner on a gray background. fitCenter
     * shows the whole GIF. Both listener methods return false, so Glide keeps its default
     * handling: it sets the resource on success and applies its error handling on failure. Only
     * success hides the spinner.
     */
    override fun setUpGif(gifUrl: String) {
        context?.resources?.getColor(com.seltafen.fitness.ui.R.color.background_gray)?.apply {
            requireView().findViewById<View>(R.id.videoView).setBackgroundColor(this)
        }

        Visibility(false, playerView(), ytPlayerView())
        Visibility(
            true,
            requireView().findViewById<AppCompatImageView>(R.id.mediaIv),
            requireView().findViewById(R.id.progressBar)
        )
        Glide
            .with(this)
            .asGif()
            .load(gifUrl)
            .listener(object : RequestListener<GifDrawable> {
                override fun onResourceReady(
                    resource: GifDrawable?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Visibility(false, requireView().findViewById(R.id.progressBar))
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

            })
            .fitCenter()
            .into(requireView().findViewById<AppCompatImageView>(R.id.mediaIv))
    }

    /**
     * Same flow as setUpGif, but it decodes a static bitmap and uses centerCrop, which fills the
     * view and crops the overflow instead of letterboxing.
     */
    private fun setUpImage(url: String) {

        context?.resources?.getColor(com.seltafen.fitness.ui.R.color.background_gray)?.apply {
            requireView().findViewById<View>(R.id.videoView).setBackgroundColor(this)
        }

        Visibility(false, playerView(), ytPlayerView())
        Visibility(
            true,
            requireView().findViewById<AppCompatImageView>(R.id.mediaIv),
            requireView().findViewById(R.id.progressBar)
        )
        Glide
            .with(this)
            .asBitmap()
            .load(url)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Visibility(false, requireView().findViewById(R.id.progressBar))
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

            })
            .centerCrop()
            .into(requireView().findViewById<AppCompatImageView>(R.id.mediaIv))
    }

    /**
     * Starts with the round string when the type's segment config is not a set, and the set string
     * otherwise, including for unknown types. ONLY_SELF replaces this with the capitalized string
     * found for "type_<type>". BOTH gives that string, a space, then the capitalized set or round
     * word. ONLY_TYPE keeps the word as it is. If the key lookup returns null, or the context is
     * gone, the type part becomes "".
     */
    private fun prefixText(type: String): String {
        var text = if (ExerciseTypeWo.from(type)?.segmentConfig()?.isSet() == false) {
            getString(com.seltafen.fitness.ui.R.string.round)
        } else {
            getString(com.seltafen.fitness.ui.R.string.set)
        }

        when (ExerciseTypeWo.from(type)?.segmentConfig()?.prefix) {
            SegmentConfig.Prefix.ONLY_SELF.v -> {
                text = context?.let {
                    it.keyToString("type_$type")?.capitalize()
                } ?: ""
            }
            SegmentConfig.Prefix.ONLY_TYPE.v -> {
            }
            SegmentConfig.Prefix.BOTH.v -> {
                text = (context?.let {
                    it.keyToString("type_$type")?.capitalize()
                } ?: "") + " " + text.capitalize()
            }
        }
        return text
    }

    /**
     * Does nothing unless the fragment is visible. Groups whose lowercased type equals the default
     * set type are passed to prefixText as "", and a null type also becomes "". The counter reads,
     * for example, "3" and " / 5", and the suffix is left empty for AMRAP cells.
     */
    private fun setUpView(cell: ExerciseCell) {
        if (!isVisible) return
        val exerciseType =
            if (cell.group.type?.toLowerCase() != WorkoutSetType.DEFAULT.value) cell.group.type else ""

        requireView().findViewById<AppCompatTextView>(R.id.tvSetText).text = prefixText(exerciseType ?: "")
        requireView().findViewById<AppCompatTextView>(R.id.tvSetCountPrefix).text = cell.currentSet.toString()
        requireView().findViewById<AppCompatTextView>(R.id.tvSetCountSuffix).text = if (cell.isAmrap()) ""
        else " / ${cell.group.sets}"

        requireView().findViewById<AppCompatTextView>(R.id.exerciseName).text =
            cell.exerciseWrap?.exercise?.getNameLocalized()?.trim() ?: "--"
        requireView().findViewById<AppCompatTextView>(R.id.exerciseName).requestLayout()
        // A non-null ref_type on the cell's exercise takes precedence over the wrapped exercise's
        // own type.
        val type =
            if (cell.exercise.ref_type == null) cell.exerciseWrap?.exercise?.type else cell.exercise.ref_type
        val notes = cell.group.notes
        Visibility(!notes.isNullOrEmpty(), requireView().findViewById<AppCompatImageView>(R.id.ivNote))
        // Duration branch. The side comes from the suffix or else the exercise side, and "none"
        // counts as no side. The secondary texts are filled and shown only when a side exists.
        if (type == ExerciseType.DURATION.value) {
            val sideInfo =
                (cell.exercise.suffix ?: cell.exerciseWrap?.exercise?.side)
                    ?.run {
                        if (this == "none") ""
                        else this
                    }
            val showSecondarySideInfo = !sideInfo.isNullOrEmpty()

            if (showSecondarySideInfo) {
                val secondaryText = cell.secondaryText()
                requireView().findViewById<AppCompatTextView>(R.id.secondaryText).text = secondaryText
                requireView().findViewById<AppCompatTextView>(R.id.secondaryTextMain).text =
                    secondaryText
            }
            Visibility(
                showSecondarySideInfo,
                requireView().findViewById<AppCompatTextView>(R.id.secondaryText),
                requireView().findViewById<AppCompatTextView>(R.id.secondaryTextMain)
            )

            // Duration exercises never show weight, so all four weight views are hidden.
            Visibility(
                false,
                requireView().findViewById<AppCompatTextView>(R.id.primaryTextWt),
                requireView().findViewById<AppCompatTextView>(R.id.secondaryTextWt),
                requireView().findViewById<AppCompatTextView>(R.id.primaryTextWtMain),
                requireView().findViewById<AppCompatTextView>(R.id.secondaryTextWtMain)
            )

            // showVideo is captured once per call, and the timer observers below keep using this
            // captured value to decide between the overlay texts and the "Main" texts.
            val showVideo = liveViewModel.showVideo && !noVideo
            Visibility(
                showVideo,
                requireView().findViewById<AppCompatTextView>(R.id.primaryText),
                requireView().findViewById<AppCompatTextView>(R.id.secondaryText),
                requireView().findViewById<AppCompatTextView>(R.id.startInText)
            )

            Visibility(!showVideo, requireView().findViewById<AppCompatTextView>(R.id.primaryTextMain))


            // On each main timer tick, the "start in" label is hidden, the side text is shown in
            // whichever layout is active, and both primary texts show the time formatted by
            // getMinuteSecond.
            liveViewModel.durationTimerLiveData.observe(viewLifecycleOwner, Observer { time ->
                time?.let {
                    Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.startInText))
                    Visibility(
                        !showVideo && showSecondarySideInfo,
                        requireView().findViewById<AppCompatTextView>(R.id.secondaryTextMain)
                    )
                    Visibility(
                        showVideo && showSecondarySideInfo,
                        requireView().findViewById<AppCompatTextView>(R.id.secondaryText)
                    )
                    val text = getMinuteSecond(time)
                    requireView().findViewById<AppCompatTextView>(R.id.primaryText).text = text
                    requireView().findViewById<AppCompatTextView>(R.id.primaryTextMain).text = text
                }
            })

            // During the countdown before the exercise, the video layout shows startInText. The
            // fallback layout reuses secondaryTextMain for the startsInText string, and the
            // overlay side text is hidden.
            liveViewModel.preDurationTimerLiveData.observe(viewLifecycleOwner, Observer { time ->
                time?.let {
                    val text = getMinuteSecond(time)
                    Visibility(showVideo, requireView().findViewById<AppCompatTextView>(R.id.startInText))
                    Visibility(!showVideo, requireView().findViewById<AppCompatTextView>(R.id.secondaryTextMain))
                    Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.secondaryText))
                    requireView().findViewById<AppCompatTextView>(R.id.primaryText).text = text
                    requireView().findViewById<AppCompatTextView>(R.id.primaryTextMain).text = text
                    requireView().findViewById<AppCompatTextView>(R.id.secondaryTextMain).text = getString(
                        com.seltafen.fitness.ui.R.string
                            .startsInText
                    )
                }
            })

        } else {
            // Reps branch. The secondary text is lowercased. The overlay copy also replaces "per"
            // with "/", so "Reps Per Side" becomes "reps per side" in the main view and "reps /
            // side" on the overlay.
            val primaryText = cell.primaryText()
            val secondaryTextRaw = cell.secondaryText()
            val secondaryText = secondaryTextRaw
                .toLowerCase()

            val primaryTextWt = cell.primaryWt()
            val secondaryTextWt = cell.secondaryWt()


            Visibility(
                true,
                requireView().findViewById<AppCompatTextView>(R.id.primaryText),
                requireView().findViewById<AppCompatTextView>(R.id.secondaryText)
            )

            requireView().findViewById<AppCompatTextView>(R.id.primaryText).text = primaryText
            requireView().findViewById<AppCompatTextView>(R.id.primaryTextMain).text = primaryText
            requireView().findViewById<AppCompatTextView>(R.id.secondaryText).text =
                secondaryText.replace("per", "/", ignoreCase = true)
            requireView().findViewById<AppCompatTextView>(R.id.secondaryTextMain).text =
                secondaryText

            // The weight views are shown and filled only when there is a primary weight. They are
            // not hidden here otherwise. disableVideo later hides them when their text is empty.
            if (primaryTextWt.isNotEmpty()) {
                Visibility(
                    true,
                    requireView().findViewById<AppCompatTextView>(R.id.primaryTextWt),
                    requireView().findViewById<AppCompatTextView>(R.id.secondaryTextWt),
                    requireView().findViewById<AppCompatTextView>(R.id.primaryTextWtMain),
                    requireView().findViewById<AppCompatTextView>(R.id.secondaryTextWtMain)
                )

                requireView().findViewById<AppCompatTextView>(R.id.primaryTextWt).text = primaryTextWt
                requireView().findViewById<AppCompatTextView>(R.id.secondaryTextWt).text =
                    secondaryTextWt
                requireView().findViewById<AppCompatTextView>(R.id.primaryTextWtMain).text =
                    primaryTextWt
                requireView().findViewById<AppCompatTextView>(R.id.secondaryTextWtMain).text =
                    secondaryTextWt
            }
        }
    }

    /**
     * Both resume and pause re-run updateState, so the player state is brought back in line with
     * the view model each time.
     */
    override fun onResume() {
        super.onResume()
        updateState()
    }

    override fun onPause() {
        super.onPause()
        updateState()
    }

    /**
     * Pages that are not active are paused. If the arguments are missing, the position becomes -1.
     * The active page applies mute, plays or pauses according to showVideo, redraws from the
     * active cell, and then recomputes the layout.
     */
    private fun updateState() {
        val position = arguments?.getInt(KEY_POSITION) ?: -1
        if (position != liveViewModel.activeIndex) {
            pause()
        } else {
            mute(liveViewModel.shouldMute())
            if (liveViewModel.showVideo) {
                playerState()
            } else {
                pause()
            }
            setUpView(liveViewModel.getActiveCell() as ExerciseCell)
            disableVideo(if (!liveViewModel.showVideo) true else noVideo)
        }
    }

    /**
     * Set in viewInitialization when there is no usable media. updateState and the picker observer
     * combine it with showVideo.
     */
    internal var noVideo: Boolean = false

    /**
     * true selects the fallback layout (gradient and "Main" texts), and false selects the overlay
     * texts on the media. The weight and secondary views are tied to whether their text is empty,
     * so setUpView must fill the texts before this runs. For example, with disable false and an
     * empty primaryTextWt, both overlay weight views stay hidden.
     */
    private fun disableVideo(disable: Boolean) {
        Visibility(disable, requireView().findViewById<AppCompatImageView>(R.id.exerciseBackground),
            requireView().findViewById<AppCompatTextView>(R.id.primaryTextMain),
            requireView().findViewById<AppCompatTextView>(R.id.secondaryTextMain))

        val logHistoryAvailable = liveViewModel.getExerciseLogHistory() != null
        Visibility(
            disable && logHistoryAvailable,
            requireView().findViewById<AppCompatImageView>(R.id.logHistoryMainBtn)
        )
        Visibility(
            !disable && logHistoryAvailable,
            requireView().findViewById<AppCompatImageView>(R.id.logHistoryBtn)
        )

        Visibility(
            disable && (requireView().findViewById<AppCompatTextView>(R.id.primaryTextWtMain)?.text?.isNotEmpty()
                ?: false),
            requireView().findViewById<AppCompatTextView>(R.id.primaryTextWtMain),
            requireView().findViewById<AppCompatTextView>(R.id.secondaryTextWtMain)
        )

        Visibility(!disable, requireView().findViewById<AppCompatTextView>(R.id.primaryText))
        Visibility(
            !disable && (requireView().findViewById<AppCompatTextView>(R.id.secondaryText)?.text?.isNotEmpty()
                ?: false),
            requireView().findViewById<AppCompatTextView>(R.id.secondaryText)
        )
        Visibility(
            !disable && (requireView().findViewById<AppCompatTextView>(R.id.primaryTextWt)?.text?.isNotEmpty()
                ?: false),
            requireView().findViewById<AppCompatTextView>(R.id.primaryTextWt),
            requireView().findViewById<AppCompatTextView>(R.id.secondaryTextWt)
        )
    }

    /**
     * Supplies the layout and bar colors the base class uses for this page.
     */
    override fun getLayoutRes(): Int = R.layout.fragment_as_exercise
    override fun navigationBarColor(): Int = com.seltafen.fitness.ui.R.color.live_workout_ex_header_bg
    override fun statusBarColor(): Int = com.seltafen.fitness.ui.R.color.live_workout_bg
}
