/*
 * Runs a workout video screen that plays one stream either locally, through the inherited player
 * helper or an embedded YouTube player, or on a Cast receiver, with pause and resume state kept in
 * the shared live view model. viewInitialization wires the view-model observers and button
 * listeners, loads the workout through liveViewModel.setUp and pushes a timer overlay; the stream
 * LiveData then resolves URLs. Playback callbacks feed onVideoProgress, which updates the time
 * labels, slider, skip button and the view model's completed count. updateState is the central
 * refresher for mute, play or pause on the active target, the chronometer and any pending player
 * swap. Cast sessions move the target to CHROMECAST and load remote media, and ending a session
 * seeks the local player to the remote position.
 */
package com.seltafen.fitness.ui.workout

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.mediarouter.app.MediaRouteButton
import com.seltafen.fitness.R
import com.seltafen.fitness.chromecast.CastMediaDialogFactory
import com.seltafen.fitness.chromecast.ChromeCastUtils
import com.seltafen.fitness.chromecast.SimpleSessionManagerListener
import com.seltafen.fitness.chromecast.VideoPlayerTarget
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.support.common.BaseEventClass
import com.seltafen.fitness.support.common.CastEvent
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.support.utils.dumpError
import com.seltafen.fitness.ui.helper.ChronometerHelper
import com.seltafen.fitness.ui.helper.PlaybackProgress
import com.seltafen.fitness.ui.workout.workoutprogress.WorkoutPausedFragment
import com.seltafen.fitness.ui.workout.workoutsummary.WorkoutSummaryFragment
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.util.AnalyticsUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.material.slider.Slider
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

/**
 * Lets the user rotate freely while attached and requests portrait again on detach; everything
 * else hangs off viewInitialization and the player and Cast callbacks below.
 */
class SingleVideoFragment : BaseASPlayerFragment() {

    /**
     * Set on the first STATE_READY, so the seek to the saved completed position happens once for
     * the local player; it also gates updateCompleted in onVideoProgress.
     */
    private var hasPlayerStarted: Boolean = false
    /**
     * Total length in seconds from the latest progress report. It is the slider's scale when
     * seeking, the fallback total in updateSlider, and the end used for the cooldown threshold.
     */
    internal var totalDuration: Int = 0
    /**
     * Raised by toggleMusic and consumed by updateState, so the player swap runs only after the
     * pause that toggleMusic requested has been applied.
     */
    private var shouldSwap: Boolean = false
    /**
     * Whether the overlay controls are showing; onVideoProgress reveals the skip label only while
     * this is true, and Cast callbacks reapply it through enableControllers.
     */
    internal var controllerEnabled = false
    /**
     * These three segment lengths are compared with completed seconds in onVideoProgress to pick
     * the skip label and its action, and the first two are also the seek targets of skipIntro and
     * skipWarmUp.
     */
    internal var introDuration: Int = 0
    internal var warmUpDuration: Int = 0
    internal var outroDuration: Int = 0
    private var primaryUrlLoaded: Boolean = false
    /**
     * Set on the first YouTube PLAYING state, so the resume-seek runs once for that player; also
     * gates updateCompleted.
     */
    var hasYtPlayerStarted = false

    /**
     * Lazy and view-bound: the first access must come after the view exists, since it calls
     * requireView.
     */
    private val chronometerHelper by lazy {
        val chronometer = requireView().findViewById<Chronometer>(R.id.chronometer)
        ChronometerHelper(chronometer)
    }

    /**
     * Posted 7000 ms after a tap on the video area to hide the controls again.
     */
    private val controllerRunnable = ControllerRunnable()


    /**
     * Filled in by setupCastOptions; null while no Cast support has been set up for the current
     * stream.
     */
    internal var mSessionManager: SessionManager? = null
    private var mCastSession: CastSession? = null
    /**
     * Non-null means Cast was set up for a supported stream type; enableControllers shows the
     * route button only then, and verifyStreamTypeForChromecast clears it for unsupported types.
     */
    private var mCastContext: CastContext? = null
    /**
     * Remote player for the current Cast session; null when not casting, and cleared in
     * onCastSessionEnding after its position has been read.
     */
    internal var mRemoteMediaClient: RemoteMediaClient? = null
    /**
     * True while the slider is being dragged, so the Cast progress listener does not move the
     * slider under the user's finger.
     */
    private var mSeekActive = false

    /**
     * Raised by chromecastProgressRunner when the remote stream is within 2 s of its end, so that
     * onCastSessionEnding treats the session end as video completion instead of handing playback
     * back to the local player.
     */
    private var mChromecastPlayCompleted = false

    override fun getLayoutRes(): Int = R.layout.fragment_single_video

    /**
     * Unlocks orientation for the video; onDetach requests portrait again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    override fun onDetach() {
        super.onDetach()
        (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Builds the screen only when arguments exist; without them no observers, listeners or timer
     * overlay are set up, but the Cast observers and the event bus subscription below still are.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        // On API 28 and later the window is never laid out into a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.window?.attributes?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        }

        arguments?.let { bundle ->
            val dayId = bundle.getString("dayId")
            val workout: Workout? = bundle.getParcelable("workoutData")

            // The music icon starts from the view model's background-music flag.
            requireView().findViewById<AppCompatImageView>(R.id.musicToggle).setImageResource(if (liveViewModel.isBGMusicEnabled())
                R.drawable.ic_music_on else R.drawable.ic_music_off)

            // The music toggle is offered only when an alternate stream exists and sound is not
            // muted.
            Visibility(altUrl.isNotEmpty() && !liveViewModel.shouldMute(), requireView().findViewById<AppCompatImageView>(R.id.musicToggle))

            // Controls start hidden; a tap on the video area shows them through setControlUI.
            controllerEnabled = false
            Visibility(
                controllerEnabled,
                requireView().findViewById<View>(R.id.shadow),
                requireView().findViewById<AppCompatTextView>(R.id.playbackElapsedTime),
                requireView().findViewById<AppCompatTextView>(R.id.playbackRemainingTime),
                requireView().findViewById<Slider>(R.id.videoSlider),
                requireView().findViewById<AppCompatImageView>(R.id.skipBack),
                requireView().findViewById<AppCompatTextView>(R.id.skipBackSec),
                requireView().findViewById<AppCompatImageView>(R.id.skipFront),
                requireView().findViewById<AppCompatTextView>(R.id.skipFrontSec),
                requireView().findViewById<AppCompatImageView>(R.id.playPause),
                requireView().findViewById<AppCompatTextView>(R.id.tvSkip)
            )


            val fetchData = AtomicReference<Boolean?>(true)
            // Every pause or resume request lands here, so updateState keeps icons, chronometer,
            // player and pending swap in step with the view model.
            liveViewModel.pauseListener.observe(viewLifecycleOwner, Observer {
                updateState()
            })

            // Observing keeps this LiveData active while the view lifecycle is at least started.
            liveViewModel.dayMediatorLiveData.observe(viewLifecycleOwner, SingleVideoDayNoOpObserver)


            // The fetch flag starts as true and is shared with the day-wise observer, together
            // with this fragment.
            liveViewModel.dayWiseLiveData.observe(viewLifecycleOwner, SingleVideoDayWiseObserver(fetchData, this))
            // A single URL still has to be resolved, while a pair of URLs is played directly with
            // the second one prepared alongside it.
            liveViewModel.singleStreamLiveData.observe(viewLifecycleOwner, Observer { primaryUrl ->
                resolveSingleStream(primaryUrl)
            })
            liveViewModel.multipleStreamLiveData.observe(viewLifecycleOwner, Observer { (primaryUrl, secondaryUrl) ->
                resolveMultipleStream(primaryUrl, secondaryUrl)
            })
            // The chronometer starts only when this emits true; false or null leave it untouched.
            liveViewModel.startWorkoutLiveData.observe(viewLifecycleOwner, Observer { startWorkout ->
                if (startWorkout == true) {
                    initChronometer()
                }
            })
            liveViewModel.workoutFinishLiveData.observe(viewLifecycleOwner, Observer {
                onWorkoutFinish()
            })

            // Flips the video mute and lets updateState apply the icon and the player volume;
            // unlike elsewhere, the music toggle here depends on the workout's background-off
            // media URL.
            requireView().findViewById<AppCompatImageView>(R.id.muteUnmute).setOnClickListener {
                liveViewModel.videoMute = !liveViewModel.videoMute
                updateState()
                Visibility(liveViewModel.workout?.mediaBGOff?.url != null && !liveViewModel.shouldMute(), requireView().findViewById<AppCompatImageView>(R.id.musicToggle))
            }

            // Closing pauses first and then shows the paused overlay, which offers the ways out.
            requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
                liveViewModel.requestPause()
                startPausedFragment()
            }

            requireView().findViewById<AppCompatImageView>(R.id.skipBack).setOnClickListener {
                rewind()
            }
            requireView().findViewById<AppCompatImageView>(R.id.skipFront).setOnClickListener {
                forward()
            }

            // Paused: hide the controls and resume. Playing: request a pause and leave the
            // controls up.
            requireView().findViewById<AppCompatImageView>(R.id.playPause).setOnClickListener {
                if (liveViewModel.pauseListener.value == true) {
                    enableControllers(false)
                    liveViewModel.requestResume()
                } else {
                    liveViewModel.requestPause()
                }
            }

            // Tapping the dim layer hides the controls only while playing; if the pause value is
            // true or null, nothing happens.
            requireView().findViewById<View>(R.id.shadow).setOnClickListener {
                if (liveViewModel.pauseListener.value == false) {
                    enableControllers(false)
                }
            }

            requireView().findViewById<Slider>(R.id.videoSlider).addOnSliderTouchListener(
                object : Slider.OnSliderTouchListener {
                    override fun onStartTrackingTouch(slider: Slider) {
                        // Blocks Cast progress updates until the drag ends.
                        mSeekActive = true
                    }

                    override fun onStopTrackingTouch(slider: Slider) {
                        // The slider runs 0–100, so with totalDuration 600 and a value of 25 this
                        // gives 150 s. The completed value is also set here because seekTo records
                        // it only on the local path.
                        val secondPosition = (totalDuration * (slider.value / 100))
                        seekTo(secondPosition.roundToInt().toLong())
                        ytPlaybackProgress.completed = secondPosition.roundToInt().toLong()
                        updateSlider()
                        mSeekActive = false
                    }
                }
            )

            // Flips the music flag and asks for a pause with a pending swap; the icon follows
            // whichever player the helper reports as playing, and Cast support is then checked for
            // the stream that will be active.
            requireView().findViewById<AppCompatImageView>(R.id.musicToggle).setOnClickListener {
                liveViewModel.bgMusic = !liveViewModel.bgMusic
                toggleMusic()
                requireView().findViewById<AppCompatImageView>(R.id.musicToggle).setImageResource(if (playerHelper.isAltPlaying()) R.drawable.ic_music_on else R.drawable.ic_music_off)
                verifyStreamTypeForChromecast(!liveViewModel.isBGMusicEnabled())
            }

            // Setup runs only when a workout was passed in newInstance.
            workout?.let { liveViewModel.setUp(workout, dayId) }

            // The countdown overlay is pushed on the back stack each time the view is built with
            // arguments.
            startTimerDelayFragment()

        }


        setupViewModelObserver()
        // The fragment subscribes in viewInitialization and unsubscribes in onDestroyView, so
        // Chromecast events are delivered for as long as this view exists.
        FitnessEventBus.subscribe(this)

    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Besides the base handling, this starts feeding local progress into onVideoProgress. Progress
     * is ignored while casting because the remote progress listener drives the same UI then.
     */
    override fun onPlayableUrl(url: String) {
        super.onPlayableUrl(url)
        primaryUrlLoaded = true
        playerHelper.playbackProgressLiveData.observe(viewLifecycleOwner, Observer { progress ->
            progress?.let {
                if (liveViewModel.getPlayerTarget() != VideoPlayerTarget.CHROMECAST) {
                    onVideoProgress(progress)
                }
            }
        })
    }

    /**
     * Shows the spinner and hands the URL to the inherited resolver, which eventually reaches
     * onPlayableUrl.
     */
    private fun resolveSingleStream(primaryUrl: String) {
        Visibility(true, requireView().findViewById(R.id.progressBar))
        resolveUrl(primaryUrl)
    }

    /**
     * The primary URL plays at once, while the secondary one becomes altUrl and is prepared in
     * parallel with the alternate-player listener. If background music is off, toggleMusic queues
     * a swap to the other player.
     */
    private fun resolveMultipleStream(primaryUrl: String, secondaryUrl: String) {
        Visibility(true, requireView().findViewById(R.id.progressBar))
        onPlayableUrl(primaryUrl)
        altUrl = secondaryUrl

        Visibility(!liveViewModel.shouldMute(), requireView().findViewById<AppCompatImageView>(R.id.musicToggle))

        playerHelper.prepareParallelVideo(altUrl, altPlayerEventListener)
        if (!liveViewModel.isBGMusicEnabled()) {
            toggleMusic()
        }
        verifyStreamTypeForChromecast()
    }

    /**
     * A switch to Cast pauses the local player, and a switch back lets updateState resume whatever
     * the view model allows. Both completion events end the Cast session without stopping the
     * receiver app.
     */
    private fun setupViewModelObserver() {
        liveViewModel.mPlayerTargetLive.observe(viewLifecycleOwner, Observer { playerTarget ->
            if (playerTarget == VideoPlayerTarget.CHROMECAST) {
                pause()
            } else {
                updateState()
            }
        })

        liveViewModel.onCompleteLaterLive.observe(viewLifecycleOwner, EventObserver {
            mSessionManager?.endCurrentSession(false)
        })

        liveViewModel.onQuiteCompleteLive.observe(viewLifecycleOwner, EventObserver {
            mSessionManager?.endCurrentSession(false)
        })
    }

    fun startWorkout() {
        liveViewModel.startWorkout()
    }

    /**
     * Scoped to this fragment and built through the preference-aware factory from the application
     * and appPreference.
     */
    override fun getLiveWorkoutViewModel(): LiveWorkoutViewModel = ViewModelProviders.of(
        this, LiveWorkoutViewModel.PrefViewModelFactory(requireActivity().application, appPreference)
    ).get(LiveWorkoutViewModel::class.java)

    /**
     * The offset is the saved day-wise duration converted to milliseconds (90 s saved gives
     * 90000). Each tick reports whole seconds since the chronometer's base, so 125400 ms becomes
     * 125 after integer division.
     */
    private fun initChronometer() {
        // Registers the helper with the lifecycle before the chronometer is started.
        addLifecycleObservers(chronometerHelper)
        chronometerHelper.initialOffset = ((WorkoutDayWiseRepository.localCopy?.dayWise?.duration ?: 0) * 1000)
        chronometerHelper.startChronometer()

        requireView().findViewById<Chronometer>(R.id.chronometer).setOnChronometerTickListener { chronometer ->
            val elapsedMillis = SystemClock.elapsedRealtime() - chronometer.base
            val elapsedInSec = elapsedMillis / 1000
            liveViewModel.updateDuration(elapsedInSec.toInt())
        }
    }

    /**
     * Shows or hides the system status bar along with the overlay controls, using the insets
     * controller on API 30 and later and the older visibility flags below that.
     */
    private fun enableControllers(enabled: Boolean) {
        controllerEnabled = enabled

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.window?.setDecorFitsSystemWindows(enabled)
            if (enabled) {
                activity?.window?.insetsController?.show(WindowInsets.Type.statusBars())
            } else {
                activity?.window?.insetsController?.hide(WindowInsets.Type.statusBars())
            }
        } else {
            activity?.window?.decorView?.systemUiVisibility = if (enabled)
                View.SYSTEM_UI_FLAG_VISIBLE else View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        // The route button is toggled here with the rest and then corrected just below, so only
        // the later calls decide its state.
        Visibility(
            enabled,
            requireView().findViewById<AppCompatImageView>(R.id.ivClose),
            requireView().findViewById<Chronometer>(R.id.chronometer),
            requireView().findViewById<View>(R.id.shadow),
            requireView().findViewById<AppCompatTextView>(
                R.id.playbackElapsedTime
            ),
            requireView().findViewById<Slider>(
                R.id.videoSlider
            ),
            requireView().findViewById<AppCompatTextView>(
                R.id.playbackRemainingTime
            ),
            requireView().findViewById<AppCompatImageView>(R.id.skipBack),
            requireView().findViewById<AppCompatTextView>(R.id.skipBackSec),
            requireView().findViewById<AppCompatImageView>(R.id.skipFront),
            requireView().findViewById<AppCompatTextView>(R.id.skipFrontSec),
            requireView().findViewById<AppCompatImageView>(R.id.playPause),
            requireView().findViewById<MediaRouteButton>(R.id.mediaRouteButton)
        )

        // The route button is shown only when Cast is set up for the current stream, and the skip
        // label only when onVideoProgress has given it text.
        Visibility(mCastContext != null && enabled, requireView().findViewById<MediaRouteButton>(R.id.mediaRouteButton))
        Visibility(requireView().findViewById<AppCompatTextView>(R.id.tvSkip).text.isNotEmpty() && enabled, requireView().findViewById<AppCompatTextView>(R.id.tvSkip))

        // While casting, mute and music do not apply to the remote stream, so both stay hidden
        // whatever enabled is.
        if (liveViewModel.getPlayerTarget() == VideoPlayerTarget.CHROMECAST) {
            Visibility(false, requireView().findViewById<AppCompatImageView>(R.id.muteUnmute), requireView().findViewById<AppCompatImageView>(R.id.musicToggle))
        } else {
            Visibility(enabled, requireView().findViewById<AppCompatImageView>(R.id.muteUnmute))
            Visibility(altUrl.isNotEmpty() && !liveViewModel.shouldMute() && enabled, requireView().findViewById<AppCompatImageView>(R.id.musicToggle))
        }
    }

    /**
     * Avoids stacking overlays: nothing is added while a paused or summary fragment, found by its
     * class name tag, is visible. The overlay goes on the back stack so that back removes it.
     */
    private fun startPausedFragment() {
        val pauseFragment = childFragmentManager.findFragmentByTag(WorkoutPausedFragment::class.java.name)
        val completeFragment = childFragmentManager.findFragmentByTag(WorkoutSummaryFragment::class.java.name)
        if (pauseFragment?.isVisible != true && completeFragment?.isVisible != true) {
            val childFragment = WorkoutPausedFragment.newInstance(HomeDataUtils.WorkoutTypes.WORKOUT.value)
            childFragmentManager.beginTransaction().apply {
                replace(R.id.overlayContainer, childFragment, childFragment.fragmentTag())
                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * No visibility check here, unlike startPausedFragment, so each call adds another timer
     * overlay.
     */
    fun startTimerDelayFragment() {
        val delayFragment = TimerOverlayFragment.instance()
        childFragmentManager.beginTransaction().apply {
            replace(R.id.overlayContainer, delayFragment, delayFragment.fragmentTag())
            addToBackStack(null)
            commit()
        }
    }

    /**
     * Takes seconds and updates the labels, slider, view-model counts and skip button. With
     * completed 150 and total 600 it shows 25%, "02:30" and "-07:30".
     */
    private fun onVideoProgress(progress: PlaybackProgress) {
        val percentage = (progress.completed.toDouble().div(progress.total).times(100))
        val completedSeconds = max(0, progress.completed)
        val remainingSeconds = max(0, progress.total.minus(progress.completed))

        // Minutes are not wrapped into hours: 3725 s becomes "62:05".
        fun pad(seconds: Long): String {
            val minute = (seconds / 60).toString().padStart(2, '0')
            val secondsToShow = (seconds % 60).toString().padStart(2, '0')
            return "$minute:$secondsToShow"
        }

        val completedString = pad(completedSeconds)
        val remainingString = pad(remainingSeconds)
        requireView().findViewById<AppCompatTextView>(R.id.playbackElapsedTime)?.text = completedString
        requireView().findViewById<AppCompatTextView>(R.id.playbackRemainingTime)?.text = "-$remainingString"

        liveViewModel.updateExerciseCount(progress.total.toInt())
        totalDuration = progress.total.toInt()
        // Completed time is reported only after a local or YouTube player has reached its started
        // state.
        if (hasPlayerStarted || hasYtPlayerStarted) {
            liveViewModel.updateCompleted(progress.completed.toInt())
        }
        requireView().findViewById<Slider>(R.id.videoSlider)?.value = percentage.toFloat().coerceIn(0f, 100f)

        // Segments are checked in order. With intro 60, warm-up 300, outro 120 and total 1800, a
        // completed value of 30 offers skip intro, 200 offers skip warm-up, 1700 (above 1680)
        // offers skip cooldown, and 1000 clears the label.
        if (completedSeconds < introDuration) {
            requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.text = getString(com.seltafen.fitness.ui.R.string.skipIntro)
            requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.setOnClickListener(skipIntro)
            if (controllerEnabled) {
                requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.visibility = View.VISIBLE
            }
        } else if (completedSeconds < introDuration + warmUpDuration) {
            requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.text = getString(com.seltafen.fitness.ui.R.string.skipWarmup)
            requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.setOnClickListener(skipWarmUp)
            if (controllerEnabled) {
                requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.visibility = View.VISIBLE
            }
        } else if (completedSeconds > totalDuration - outroDuration) {
            requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.text = getString(com.seltafen.fitness.ui.R.string.skipCooldown)
            requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.setOnClickListener(skipCooldown)
            if (controllerEnabled) {
                requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.text = ""
            requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvSkip)?.setOnClickListener(null)
        }
    }

    /**
     * Stops the local player, records the pause in the view model and then shows the summary, in
     * that order.
     */
    private fun forceStop() {
        pause()
        requestPause()
        onWorkoutFinish()
    }

    /**
     * Seeks to the end of the intro, in seconds.
     */
    private val skipIntro: (View) -> Unit = {
        seekTo(introDuration.toLong())
    }

    /**
     * Seeks past both the intro and the warm-up.
     */
    private val skipWarmUp: (View) -> Unit = {
        seekTo(introDuration + warmUpDuration.toLong())
    }

    /**
     * Skipping the cooldown ends the workout at once.
     */
    private val skipCooldown: (View) -> Unit = {
        forceStop()
    }


    /**
     * Takes seconds. On Cast the position is sent in milliseconds; locally the base seek runs and
     * the YouTube progress is updated right away, so updateSlider reflects the target before the
     * next progress callback.
     */
    override fun seekTo(secondPosition: Long) {
        if(liveViewModel.getPlayerTarget() == VideoPlayerTarget.CHROMECAST){
            mRemoteMediaClient?.let {
                mRemoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(secondPosition * 1000).build())
            }
        }else {
            super.seekTo(secondPosition)
            ytPlaybackProgress.completed = secondPosition
        }
        updateSlider()
    }

    /**
     * Cancels any delayed pause, reopens the paused overlay if the view model is still paused, and
     * picks up the current Cast session.
     */
    override fun onResume() {
        super.onResume()
        liveViewModel.cancelDelayedPause()
        if (liveViewModel.pauseListener.value == true) {
            startPausedFragment()
        }
        mSessionManager?.let {
            mCastSession = it.currentCastSession
            // Removed first, as setupCastOptions may already have added it before this resume.
            it.removeSessionManagerListener(mSessionManagerListener, CastSession::class.java)
            it.addSessionManagerListener(mSessionManagerListener, CastSession::class.java)
        }
    }

    /**
     * Local playback is paused when leaving the screen, but a Cast session keeps playing. The
     * session listener is detached until onResume adds it back.
     */
    override fun onPause() {
        super.onPause()
        if (liveViewModel.mPlayerTargetLive.value != VideoPlayerTarget.CHROMECAST) {
            liveViewModel.requestPause()
        }
        mSessionManager?.removeSessionManagerListener(mSessionManagerListener, CastSession::class.java)
        mCastSession = null
    }

    fun requestPause() {
        liveViewModel.requestPause()
    }

    fun requestResume() {
        liveViewModel.requestResume()
    }

    /**
     * Order matters: mute and player state are applied before the chronometer, and a pending swap
     * runs last, once the pause that toggleMusic requested is in effect.
     */
    private fun updateState() {
        dump("updateState ")
        // mute state
        if (liveViewModel.shouldMute()) {
            requireView().findViewById<AppCompatImageView>(R.id.muteUnmute)?.loadImage(R.drawable.ic_mute)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.muteUnmute)?.loadImage(R.drawable.ic_volume)
        }

        mute(liveViewModel.shouldMute())

        playerState()

        if (liveViewModel.pauseListener.value == true) {
            requireView().findViewById<AppCompatImageView>(R.id.playPause)?.loadImage(R.drawable.play_large)
            chronometerHelper.pauseChronometer()
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.playPause)?.loadImage(R.drawable.pause_large)
            chronometerHelper.startChronometer()
        }

        if (shouldSwap) {
            swapPlayers()
        }
    }

    /**
     * On Cast the remote plays only when not paused and isUttering is exactly false; a null value
     * counts as a reason to pause.
     */
    override fun playerState() {
        if (liveViewModel.getPlayerTarget() == VideoPlayerTarget.CHROMECAST) {
            if (liveViewModel.pauseListener.value != true && liveViewModel.isUttering() == false) {
                mRemoteMediaClient?.play()
            } else {
                mRemoteMediaClient?.pause()
            }
        } else {
            super.playerState()
        }
    }

    /**
     * Cast positions are in milliseconds. At 595000 of 600000 with 10 s, the target 605000 passes
     * the end and is pulled back to 599000. Without a media status the jump starts from zero.
     */
    override fun forward(seconds: Long) {
        if(liveViewModel.getPlayerTarget() == VideoPlayerTarget.CHROMECAST) {
            mRemoteMediaClient?.let {
                var toMove = mRemoteMediaClient?.mediaStatus?.streamPosition?.plus(seconds * 1000) ?: seconds * 1000
                if(toMove > mRemoteMediaClient?.streamDuration ?: 0){
                    toMove = (mRemoteMediaClient?.streamDuration ?: 0) - 1000
                }
                mRemoteMediaClient?.let {
                    mRemoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(toMove).build())
                }
            }
        } else {
            super.forward(seconds)
        }
        updateSlider()
    }

    /**
     * At 4000 ms, rewinding 10 s gives -6000, which is clamped to 0.
     */
    override fun rewind(seconds: Long) {
        if(liveViewModel.getPlayerTarget() == VideoPlayerTarget.CHROMECAST) {
            mRemoteMediaClient?.let {
                val remaining = mRemoteMediaClient?.mediaStatus?.streamPosition?.minus(seconds * 1000) ?: seconds * 1000
                mRemoteMediaClient?.let {
                    mRemoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(if (remaining < 0) 0 else remaining).build())
                }
            }
        } else {
            super.rewind(seconds)
        }
        updateSlider()
    }

    /**
     * Only raises the flag and requests a pause; the pause observer runs updateState, which
     * performs the swap.
     */
    private fun toggleMusic() {
        shouldSwap = true
        requestPause()
    }

    /**
     * The position in milliseconds is read before the swap so that the new player continues from
     * it: 83500 ms locally becomes a seek to 83 s, while on Cast the media is reloaded at the
     * remote position. Playback resumes afterwards.
     */
    private fun swapPlayers() {
        dump("toggleMusic swappingPlayers")
        shouldSwap = false
        val position = playerHelper.getCurrentPosition()
        playerHelper.swapPlayer()

        if (liveViewModel.getPlayerTarget() == VideoPlayerTarget.CHROMECAST) {
            loadMediaForCast(mRemoteMediaClient?.approximateStreamPosition)
        } else {
            seekTo(position / 1000)
        }

        requestResume()
    }

    /**
     * On READY the spinner is hidden, tap handling is installed and state is refreshed. The first
     * READY resumes from the saved completed seconds when they are above zero.
     */
    override fun onPlayerStateChange(playbackState: Int) {
        playerHelper.onPlayerStateChange()
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                Visibility(true, requireView().findViewById(R.id.progressBar))
            }
            Player.STATE_ENDED -> {
                //ended
            }
            Player.STATE_IDLE -> {
                Visibility(false, requireView().findViewById<ProgressBar>(R.id.progressBar))
            }
            Player.STATE_READY -> {
                Visibility(false, requireView().findViewById<ProgressBar>(R.id.progressBar))
                setControlUI()
                updateState()
                val completed = (WorkoutDayWiseRepository.localCopy?.dayWise?.completed ?: 0)
                if (!hasPlayerStarted && completed > 0L) {
                    seekTo(completed.toLong())
                    updateSlider()
                }
                hasPlayerStarted = true
            }
        }
    }

    /**
     * Each tap shows the controls, cancels the pending hide on this handler and posts a new one,
     * so the controls hide 7 s after the last tap unless the workout is paused.
     */
    private fun setControlUI() {
        val handler = Handler()
        requireView().findViewById<ConstraintLayout>(R.id.videoPlaybackParent).setOnClickListener {
            enableControllers(true)
            handler.removeCallbacks(controllerRunnable)
            handler.postDelayed(controllerRunnable, 7000)
        }

        requireView().findViewById<View>(R.id.dummyYoutubeLayer).setOnClickListener {
            enableControllers(true)
            handler.removeCallbacks(controllerRunnable)
            handler.postDelayed(controllerRunnable, 7000)
        }

    }

    /**
     * Natural end of the video takes the same path as skipping the cooldown.
     */
    override fun onVideoComplete() {
        forceStop()
    }

    /**
     * After the events are logged and the workout is marked complete, progress observers are
     * removed so no further progress reaches the UI. The summary overlay is shown only when the
     * view model holds a workout, with the chronometer's time in seconds.
     */
    private fun onWorkoutFinish() {
        HubSpotManager.logHubSpotEvent("client_logged_workout")

        AnalyticsUtils.logEvent("screen_launched_wo_summary", hashMapOf(
            "workout_id" to AnalyticsUtils.getWorkoutId() ,
            "plan_day"  to AnalyticsUtils.getPlanDayDiff().toString()))

        viewModel.markComplete()
        playerHelper.playbackProgressLiveData.removeObservers(viewLifecycleOwner)
        liveViewModel.workout?.let {
            val summary = WorkoutSummaryFragment.newInstance(
                workout = it,
                timeTaken = chronometerHelper.getCompletedTimeInSec().toInt(),
                type = HomeDataUtils.WorkoutTypes.WORKOUT.value
            )
            childFragmentManager.beginTransaction().apply {
                replace(R.id.overlayContainer, summary, summary.fragmentTag())
                addToBackStack(null)
                commit()
            }
        }
    }

    /**
     * The keys must match those read in viewInitialization.
     */
    companion object {
        fun newInstance(workout: Workout, dayId: String?): SingleVideoFragment {
            return SingleVideoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("workoutData", workout)
                    putString("dayId", dayId)
                }
            }
        }
    }

    /**
     * Hides the controls only while playing; while paused, or with no value yet, they stay up.
     */
    private inner class ControllerRunnable : Runnable {
        override fun run() {
            if (liveViewModel.pauseListener.value == false) {
                enableControllers(false)
            }
        }
    }

    override fun navigationBarColor(): Int {
        return R.color.black
    }

    override fun statusBarColor(): Int {
        return R.color.black
    }

    /**
     * Views handed to the base class for its players and placeholder.
     */
    override fun placeholderView() = requireView().findViewById<AppCompatImageView>(R.id.placeholderImageView)

    override fun playerView() = requireView().findViewById<PlayerView>(R.id.playerView)

    override fun ytPlayerView() = requireView().findViewById<YouTubePlayerView>(R.id.ytPlayerView)

    /**
     * Cueing loads the video at 0 s without starting it. The library's play and pause button is
     * hidden because this screen has its own.
     */
    override fun onYTPlayerReady(videoId: String, youTubePlayer: YouTubePlayer) {
        Visibility(false, requireView().findViewById(R.id.progressBar))
        ytPlayer = youTubePlayer
        ytPlayer?.cueVideo(videoId, 0f)
        val uiController = DefaultPlayerUiController(ytPlayerView(), youTubePlayer)
        ytPlayerView().setCustomPlayerUi(uiController.rootView)
        uiController.showPlayPauseButton(false)
    }

    override fun onYTPlayerStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        when (state) {
            PlayerConstants.PlayerState.BUFFERING -> {
                Visibility(true, requireView().findViewById(R.id.progressBar))
            }

            // The first PLAYING state resumes from the saved completed seconds and mirrors that
            // into the YouTube progress before refreshing the slider.
            PlayerConstants.PlayerState.PLAYING -> {
                if (!hasYtPlayerStarted) {
                    val completed = (WorkoutDayWiseRepository.localCopy?.dayWise?.completed ?: 0)
                    if (completed > 0L) {
                        seekTo(completed.toLong())
                        ytPlaybackProgress.completed = completed.toLong()
                        updateSlider()
                    }
                }
                hasYtPlayerStarted = true

                Visibility(false, requireView().findViewById(R.id.progressBar))
            }

            // Tap handling and a state refresh are deferred until the video is cued.
            PlayerConstants.PlayerState.VIDEO_CUED -> {
                setControlUI()
                updateState()
            }
            else -> {}
        }
    }

    /**
     * The base class receives the progress first, then the shared UI update runs.
     */
    override fun onYTPlaybackProgress(playbackProgress: PlaybackProgress) {
        super.onYTPlaybackProgress(playbackProgress)
        onVideoProgress(playbackProgress)
    }

    override fun onYTPlayerError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        onVideoNotFound()
    }

    /**
     * Reads progress from the active source: the Cast client in milliseconds, the YouTube progress
     * in seconds, or the local helper converted from milliseconds. Units only need to match within
     * a source because only the ratio is used. Locally, 600000 ms and 150000 ms give 25%; a
     * duration under 1000 ms falls back to totalDuration.
     */
    private fun updateSlider() {
        var percentage: Float
        var total: Long
        var completed: Long

        if(liveViewModel.getPlayerTarget() == VideoPlayerTarget.CHROMECAST) {
            val client = mRemoteMediaClient
            if (client != null) {
                total = client.streamDuration
                // Without a media status, completed equals total and the slider shows 100%.
                completed = (client.mediaStatus?.streamPosition ?: total)
            } else {
                total = 0
                completed = 0
            }
        } else if(ytPlayer != null){
            total = if(ytPlaybackProgress.total == 0L) totalDuration.toLong() else ytPlaybackProgress.total
            completed = ytPlaybackProgress.completed
        } else {
            total = if(playerHelper.duration().toInt() / 1000 == 0) totalDuration.toLong() else (playerHelper.duration() / 1000)
            completed = (playerHelper.getCurrentPosition() / 1000)
        }

        percentage = completed.toFloat() / total * 100
        completed = max(0, total - completed)
        // Going past 100% ends the workout through forceStop.
        if (percentage > 100) {
            forceStop()
            percentage = 100f
        }
        requireView().findViewById<Slider>(R.id.videoSlider).value = percentage.coerceIn(0f, 100f)
    }

    /**
     * A failed Vimeo load shows the same error view as a YouTube error.
     */
    override fun onVimeoFailed() {
        super.onVimeoFailed()
        onVideoNotFound()
    }

    private fun onVideoNotFound() {
        Visibility(false, requireView().findViewById(R.id.progressBar))
        Visibility(true, requireView().findViewById(R.id.tvVideoError))
    }

    /**
     * Back during playback pauses and shows the paused overlay; when already paused nothing
     * happens here.
     */
    fun onBackPressed() {
        if (liveViewModel.pauseListener.value != true) {
            requestPause()
            startPausedFragment()
        }
    }

    /**
     * Unsubscribes from the event bus and clears the repository's shared local copy, so saved
     * completed and duration values read later come back as 0. The status bar is also restored.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        FitnessEventBus.unSubscribe(this)
        WorkoutDayWiseRepository.localCopy = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.window?.setDecorFitsSystemWindows(true)
            activity?.window?.insetsController?.show(WindowInsets.Type.statusBars())
        } else {
            activity?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Checks the stream about to play, the second when isAltVideo is true. A supported type shows
     * the route button and sets up Cast; an unsupported one hides it and drops mCastContext so
     * that enableControllers keeps it hidden. Without stream media nothing changes.
     */
    override fun verifyStreamTypeForChromecast(isAltVideo: Boolean) {
        val streamMedia = if (isAltVideo) {
            liveViewModel.secondStreamMedia
        } else {
            liveViewModel.firstStreamMedia
        }

        streamMedia?.let {
            if(liveViewModel.getCastSupportedTypes().contains(it.type)){
                Visibility(true, requireView().findViewById<MediaRouteButton>(R.id.mediaRouteButton))
                setupCastOptions()
            } else {
                Visibility(false, requireView().findViewById<MediaRouteButton>(R.id.mediaRouteButton))
                mCastContext = null
            }
        }
    }

    /**
     * Runs once: an existing context returns early. It needs an attached activity, and after setup
     * it wires the route button, the session manager, the current session and the listeners.
     */
    private fun setupCastOptions() {
        activity?.let { act ->
            if (mCastContext != null) {
                return
            }
            mCastContext = CastContext.getSharedInstance()
            ChromeCastUtils.setChromeCastButtonTint(requireView().findViewById<MediaRouteButton>(R.id.mediaRouteButton), R.color.white)
            CastButtonFactory.setUpMediaRouteButton(act.applicationContext, requireView().findViewById<MediaRouteButton>(R.id.mediaRouteButton))
            requireView().findViewById<MediaRouteButton>(R.id.mediaRouteButton).dialogFactory = CastMediaDialogFactory()

            mSessionManager = mCastContext?.sessionManager
            mCastSession = mSessionManager?.currentCastSession
            mSessionManager?.addSessionManagerListener(mSessionManagerListener, CastSession::class.java)
            mCastContext?.addCastStateListener(CastStateLogger)
        }
    }

    private val mSessionManagerListener: SessionManagerListener<CastSession> = SessionManagerListenerImpl()

    /**
     * Session callbacks move the player target and the chronometer between local playback and the
     * receiver.
     */
    private inner class SessionManagerListenerImpl : SimpleSessionManagerListener() {

        // A failed start lets the chronometer run again, since onCastSessionStarting paused it.
        override fun onCastSessionStartFailed(session: CastSession, id: String) {
            "CAST -> onCastSessionStartFailed -> ".dumpError()
            Visibility(false, requireView().findViewById(R.id.progressBar))
            startTimerForChromecast()
        }

        override fun onCastSessionStarting(session: CastSession) {
            "CAST -> onCastSessionStarting -> ".dumpError()

            Visibility(true, requireView().findViewById(R.id.progressBar))
            stopTimerForChromecast()
        }

        // The target is switched before the media is loaded, so playerState and seeks go to the
        // remote client. The controls are reapplied so mute and music hide.
        override fun onCastSessionStarted(session: CastSession, sessionId: String) {
            "CAST -> onCastSessionStarted -> ".dumpError()
            startTimerForChromecast()
            Visibility(false, requireView().findViewById(R.id.progressBar))
            liveViewModel.setPlayerTarget(VideoPlayerTarget.CHROMECAST)
            onChromeCastStarted()
            loadMediaForCast()
            enableControllers(controllerEnabled)
        }

        // The target is set back to local first. A near-end completion finishes the workout;
        // otherwise the local player takes over at the remote position, in milliseconds converted
        // to seconds, before the client is dropped.
        override fun onCastSessionEnding(session: CastSession) {
            "CAST -> onCastSessionEnding -> ".dumpError()
            liveViewModel.setPlayerTarget(VideoPlayerTarget.LOCAL)
            if (mChromecastPlayCompleted) {
                mChromecastPlayCompleted = false
                onVideoComplete()
            } else {
                onChromeCastEnded()
                mRemoteMediaClient?.let {
                    val approximateStreamPosition = it.approximateStreamPosition
                    seekTo(approximateStreamPosition / 1000)
                }
            }
            mRemoteMediaClient = null
            enableControllers(controllerEnabled)
        }

        // A suspended session is ended without stopping the receiver app.
        override fun onCastSessionSuspended(session: CastSession, id: String) {
            "CAST -> onCastSessionSuspended -> ".dumpError()
            mSessionManager?.endCurrentSession(false)
        }
    }


    /**
     * Pauses the chronometer and loads the media on the IO dispatcher; a null position leaves the
     * start point to the loader.
     */
    fun loadMediaForCast(position: Long? = null) {
        stopTimerForChromecast()
        CoroutineScope(Dispatchers.IO).launch(block = SingleVideoCastMediaLoader(this, position))
    }

    /**
     * Restarts the chronometer only when no paused or summary overlay is visible.
     */
    internal fun startTimerForChromecast(){
        val pauseFragment = childFragmentManager.findFragmentByTag(WorkoutPausedFragment::class.java.name)
        val completeFragment = childFragmentManager.findFragmentByTag(WorkoutSummaryFragment::class.java.name)
        if (pauseFragment?.isVisible != true && completeFragment?.isVisible != true) {
            chronometerHelper.startChronometer()
        }
    }

    private fun stopTimerForChromecast() {
        chronometerHelper.pauseChronometer()
    }

    /**
     * Remote progress is converted to whole seconds and fed to onVideoProgress, skipped while the
     * duration is unknown or the slider is being dragged. A near-end check is scheduled 2 s later.
     */
    internal val progressListener = object : RemoteMediaClient.ProgressListener {
        override fun onProgressUpdated(progressMs: Long, durationMs: Long) {
            "CAST -> progressListener $progressMs ->$durationMs".dumpError()
            if (durationMs > 0 && !mSeekActive) {
                onVideoProgress(PlaybackProgress(durationMs / 1000, progressMs / 1000, 0))
                Handler().removeCallbacks(chromecastProgressRunner)
                Handler().postDelayed(chromecastProgressRunner, 2000)
            }
        }
    }

    /**
     * If less than 2 s remain, for example at 598.5 s of 600 s, it marks completion and ends the
     * session, and onCastSessionEnding then finishes the workout.
     */
    private val chromecastProgressRunner = Runnable {
        val currentPosition = mRemoteMediaClient?.approximateStreamPosition?.toDouble()?.div(1000)
        val totalDuration = mRemoteMediaClient?.streamDuration?.toDouble()?.div(1000)
        if (currentPosition != null && totalDuration != null && totalDuration > 0 && (totalDuration - currentPosition) < 2) {
            mChromecastPlayCompleted = true
            mSessionManager?.endCurrentSession(false)
        }
    }

    /**
     * Events from the bus map to the same actions as the on-screen skip and play/pause buttons;
     * other events and event names are ignored.
     */
    @Subscribe
    fun onChromecastEvent(event: BaseEventClass) {
        when (event) {
            is CastEvent -> {
                when (event.event) {
                    "forward_10" -> {
                        forward()
                    }
                    "rewind_10" -> {
                        rewind()
                    }
                    "playback" -> {
                        if (liveViewModel.pauseListener.value == true) {
                            enableControllers(false)
                            liveViewModel.requestResume()
                        } else {
                            liveViewModel.requestPause()
                        }
                    }
                }
            }
        }
    }

}
