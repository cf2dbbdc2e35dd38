/*
 * Runs a live workout screen. It reads a Workout and a day id from its arguments, hands them to a
 * fragment-scoped LiveWorkoutViewModel, and reacts to that view model's LiveData by updating the
 * exercise pager, the upcoming-exercise preview, the chronometer, the AMRAP/EMOM timers and a set
 * of overlay child fragments. Clicks and lifecycle callbacks send pause and resume requests into
 * the view model. It reports back through chronometerPauseListener, so updateState switches the
 * chronometer and the play/pause icon. Overlays replace each other in shared containers and go on
 * the back stack, and setUp runs only after every observer is registered.
 */
package com.seltafen.fitness.ui.workout

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.support.extension.screenWidth
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.toChronometerTimeString
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.animateToHeight
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.helper.ChronometerHelper
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.workout.exercisedetail.ExerciseDetailSheetFragment
import com.seltafen.fitness.ui.workout.workoutprogress.WorkoutPausedFragment
import com.seltafen.fitness.ui.workout.workoutsettings.WorkoutSettingFragment
import com.seltafen.fitness.ui.workout.workoutsummary.WorkoutSummaryFragment
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.AnalyticsUtils

import kotlinx.android.synthetic.main.fragment_live_workout.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal const val VIDEO_COLLAPSED_ASPECT: Double = 9 / 16.toDouble()

/**
 * Only the view model built in viewInitialization is called here. The delegate-based viewModel
 * property only satisfies BaseFragment.
 */
class LiveWorkoutFragment : BaseFragment<LiveWorkoutViewModel>() {

    override val viewModel: LiveWorkoutViewModel by sharedViewModel()

    // Created in viewInitialization with a factory that needs appPreference. Every observer and
    // click handler uses this instance, so it must exist before setupViewModelObserver runs.
    lateinit var liveViewModel: LiveWorkoutViewModel

    var defaultVideoViewHeight = 0
    // Height of the video area at a 16:9 ratio of the screen width. It is also subtracted when the
    // picker height is computed.
    var collapsedVideoViewHeight = 0
    // Stays 0 until the first global layout computes it. It is then the distance the picker
    // container is animated up or down in pickerMode.
    var pickerHeight = 0

    internal lateinit var adapter: WorkoutPagerAdapter

    private var workout: Workout? = null
    private var dayId: String? = null
    private var endBeepPlayer: MediaPlayer? = null

    // Lazy, so the chronometer view is looked up only on first use, after the layout has been
    // inflated.
    private val chronometerHelper by lazy { ChronometerHelper(chronometer) }

    // Set to false by the unfinished-exercise dialog's negative action, just before it jumps back
    // to the unfinished exercise.
    var shouldAnimateCellChange = false

    override fun getLayoutRes() = R.layout.fragment_live_workout

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        activity?.let {
            // Reads the theme attribute for live-workout text and falls back to the white color
            // resource when the theme does not define it.
            val typedArray =
                it.obtainStyledAttributes(intArrayOf(R.attr.live_wo_text_color))
            val color = typedArray.getColor(
                0,
                ContextCompat.getColor(it, R.color.white)
            )
            // Converts the ARGB int to a hex string and parses it back. For example, opaque white
            // 0xFFFFFFFF becomes "#ffffffff", which parseColor reads as #AARRGGBB.
            val hex = "#${Integer.toHexString(color)}"
            chronometer.setTextColor(Color.parseColor(hex))
            tvAmrapTime.setTextColor(Color.parseColor(hex))
            // The typed array is recycled only after the color has been read from it.
            typedArray.recycle()
        }

        liveViewModel = ViewModelProviders.of(
            this,
            LiveWorkoutViewModel.PrefViewModelFactory(requireActivity().application, appPreference)
        ).get(
            LiveWorkoutViewModel::class.java
        )

        // For a 1080 px wide screen this gives 1080 * 0.5625 = 607.5, truncated to 607.
        collapsedVideoViewHeight = (screenWidth * 0.5625).toInt()

        // The listener stays registered, but the pickerHeight == 0 guard makes the computation and
        // the animation run only once.
        space2.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The synthetic view reference can be null if a layout pass arrives after the view
                // has gone, so nothing is measured then.
                if (space2 != null) {
                    if (pickerHeight == 0) {
                        // Height left below the pager's collapsed video. For example, a layout of
                        // 2000, a pager y of 100 and a collapsed height of 607 give 2000 - 707 =
                        // 1293.
                        pickerHeight = (constraintLayout.height - (workoutPager.y + collapsedVideoViewHeight)).toInt()
                        exPickerContainer.animateToHeight(pickerHeight)
                    }
                }
            }
        })

        val bundle = arguments
        // Without arguments no adapter, picker, observers or listeners are set up at all.
        if (bundle != null) {
            adapter = WorkoutPagerAdapter(ArrayList(), this)
            workoutPager.adapter = adapter
            // Swiping is disabled, so pages change only through view-model-driven updates.
            workoutPager.isUserInputEnabled = false
            workout = bundle.getParcelable("workoutData")
            dayId = bundle.getString("dayId", "")

            val fragment = ExPickerFragment.newInstance()
            // The exercise picker lives in exPickerContainer, which pickerMode later slides by
            // pickerHeight.
            childFragmentManager.beginTransaction().replace(R.id.exPickerContainer, fragment, fragment.fragmentTag()).addToBackStack(null).commit()

            setupViewModelObserver()
            setupListener()
        }
    }

    private fun setupListener() {
        pause.setOnClickListener {
            requestPause()
            startPausedFragment()
        }

        ivEdit.setOnClickListener {
            requestPause()
            startSettingFragment()
        }

        ivListMenu.setOnClickListener {
            liveViewModel.toggleMode()
        }

        // Next and previous share one lastClickTime, so a 700 ms debounce covers both. A previous
        // tap 500 ms after a next tap is ignored.
        nextExerciseBtn.setOnClickListener {
            if (System.currentTimeMillis() - lastClickTime < 700) return@setOnClickListener
            lastClickTime = System.currentTimeMillis()
            moveNext()
        }
        prevExerciseBtn.setOnClickListener {
            if (System.currentTimeMillis() - lastClickTime < 700) return@setOnClickListener
            lastClickTime = System.currentTimeMillis()
            movePrevious()
        }

        // The tag is the ExerciseCell stored by setUpcomingCell. The detail sheet opens only when
        // the cell, its wrap and its remotePath are all non-null, and the workout is paused first.
        ivInfo.setOnClickListener {
            val cell = it.tag as ExerciseCell?
            cell?.let { exCell ->
                exCell.exerciseWrap?.let { wrap ->
                    wrap.remotePath?.let { remotePath ->
                        liveViewModel.requestPause(true)
                        val exerciseDetailDialog = ExerciseDetailSheetFragment.instance(remotePath)
                        exerciseDetailDialog.show(
                            parentFragmentManager,
                            ExerciseDetailSheetFragment.javaClass.simpleName
                        )
                        exerciseDetailDialog.dialog?.setOnCancelListener(ExerciseDetailCancelLogger)
                        exerciseDetailDialog.dialog?.setOnDismissListener(ExerciseDetailDismissLogger)
                    }
                }
            }
        }

    }

    private fun setupViewModelObserver() {
        // A MediatorLiveData only pulls from its sources while it has an active observer, so this
        // no-op observer keeps it running.
        liveViewModel.dayMediatorLiveData.observe(viewLifecycleOwner, LiveWorkoutDayNoOpObserver)

        // Captured by the lambda below, so the initial-state calls happen once per registration of
        // this observer.
        var firstCall = true
        liveViewModel.dayWiseLiveData.observe(viewLifecycleOwner, Observer {
            // Only the first emission sets up the initial state
            if (firstCall) {
                // setInitialState runs before resetState, and later emissions do neither.
                liveViewModel.setInitialState()
                liveViewModel.resetState()
                firstCall = false
            }
        })

        liveViewModel.exercisesMediatorLiveData.observe(viewLifecycleOwner, LiveWorkoutExercisesNoOpObserver)

        liveViewModel.stateCellsLiveData.observe(viewLifecycleOwner, Observer {
            it?.let {
                adapter.update(it)
            }
        })

        // A null upcoming cell means nothing follows. The preview then shows the completed text
        // and hides the rep and weight views.
        liveViewModel.upcomingCellLiveData.observe(viewLifecycleOwner, Observer {
            it?.let {
                Visibility(true, nextRepText, nextRepCount)
                nextFakeText.visibility = View.INVISIBLE
                setUpcomingCell(it)
            } ?: run {
                nextExercise.text = getString(R.string.completed)
                Visibility(
                    false,
                    nextFakeText,
                    nextRepCount,
                    nextRepText,
                    primaryNextWt,
                    secondaryNextWt
                )
            }
        })

        // When the flag is true, the chronometer's completed seconds are pushed back into the view
        // model.
        liveViewModel.chronometerUpdate.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    liveViewModel.setActiveTimeElapsed(chronometerHelper.getCompletedTimeInSec().toInt())
                }
            }
        })

        val handler = Handler(Looper.getMainLooper())
        // The handler on the main looper lets the active-index observer post work to the UI
        // thread.
        liveViewModel.activeIndexLiveData.observe(viewLifecycleOwner, LiveWorkoutActiveIndexObserver(this, handler))

        liveViewModel.workoutFinishLiveData.observe(viewLifecycleOwner, Observer {
            onWorkoutFinish()
        })

        // These two use observeForever, so they are not bound to viewLifecycleOwner the way the
        // other observers are.
        liveViewModel.chronometerPauseListener.observeForever {
            updateState()
        }

        // Pairs with requestDelayedPause in onPause and cancelDelayedPause in onResume and
        // onDestroyView.
        liveViewModel.delayedPauseLiveData.observeForever {
            requestPause()
        }

        // The chronometer starts only when startWorkoutLiveData emits true, which follows a
        // startWorkout call.
        liveViewModel.startWorkoutLiveData.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                initChronometer()
            }
        })

        // Translations are absolute. With pickerHeight 1293, true sets translationY to -1293 and
        // false sets it to +1293.
        liveViewModel.pickerMode.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                ivListMenu.setImageResource(R.drawable.ic_fullscreen)
                exPickerContainer.animate().translationY(-pickerHeight.toFloat()).start()
            } else {
                ivListMenu.setImageResource(R.drawable.ic_list_menu)
                exPickerContainer.animate().translationY(pickerHeight.toFloat()).start()
            }
        })

        // The workout is paused before the dialog appears, so time does not run while the user
        // decides.
        liveViewModel.unfinishedExerciseLiveData.observe(viewLifecycleOwner, Observer {
            requestPause()
            showUnfinishedExerciseDialog()
        })


        // Kept in a field so onDestroyView can release it. The observer plays it when the
        // countdown is about to finish.
        val mp = MediaPlayer.create(requireContext(), R.raw.wo_end_beep);
        endBeepPlayer = mp
        liveViewModel.countDownAboutToFinish.observe(viewLifecycleOwner, EndBeepObserver(mp))

        // AMRAP and EMOM share the same label and time views, so whichever emitted last decides
        // what is shown.
        liveViewModel.amrapTimerLiveData.observe(viewLifecycleOwner, Observer {
            tvAmrap.text = getString(R.string.type_amrap).toUpperCase()
            tvAmrapTime.text = it.toChronometerTimeString()
        })


        liveViewModel.emomTimerLiveData.observe(viewLifecycleOwner, Observer {
            tvAmrap.text = getString(R.string.type_emom).toUpperCase()
            tvAmrapTime.text = it.toChronometerTimeString()
        })

        // Runs after every observer is registered, so emissions caused by setUp reach them. A null
        // dayId becomes an empty string.
        workout?.let {
            liveViewModel.setUp(it, dayId ?: "")
        }

        // The timer-delay overlay is added last, on top of the screen that was just set up.
        startTimerDelayFragment()
    }

    fun startWorkout() {
        liveViewModel.startWorkout()
    }

    private fun initChronometer() {
        addLifecycleObservers(chronometerHelper)
        // The saved duration is in seconds and the helper offset is in milliseconds. For example,
        // 90 s becomes 90000, and a missing copy gives 0.
        chronometerHelper.initialOffset = (WorkoutDayWiseRepository.localCopy?.dayWise?.duration?:0) * 1000
        chronometerHelper.startChronometer()
        chronometer.setOnChronometerTickListener {
            val currentTime = SystemClock.elapsedRealtime()
            // For example, a base of 10000 and now 75500 give 65500 ms, which integer division
            // turns into 65 s.
            val elapsedMillis = currentTime - it.base
            val elapsedTimeInSeconds = elapsedMillis / 1000
            liveViewModel.updateDuration(elapsedTimeInSeconds.toInt())
        }
    }

    // If the log sheet is open, it saves and advances. Otherwise a loggable exercise pauses and
    // opens the log sheet, and any other exercise simply jumps ahead.
    private fun moveNext() {
        val logFragment = childFragmentManager.findFragmentByTag(WeightRepLogFragment::class.java.name)
        if (logFragment?.isVisible == true) {
            (logFragment as WeightRepLogFragment).saveAndJump()
        } else {
            if (liveViewModel.canLog()) {
                liveViewModel.requestPause()
                startLoggingFragment()
            } else {
                liveViewModel.jumpToNext()
            }
        }
    }

    private fun movePrevious() {
        liveViewModel.jumpToPrevious()
    }

    private fun setUpcomingCell(cell: Cell) {
        when (cell) {
            is RestCell -> {
                nextExercise.text = getString(R.string.rest)
                nextRepCount.text = cell.displayText()
                nextRepText.text = getString(R.string.sec)
                Visibility(
                    false,
                    dotView,
                    primaryNextWt,
                    secondaryNextWt,
                    ivInfo
                )
            }
            is ExerciseCell -> {
                Visibility(true, ivInfo)
                nextExercise.text = cell.exerciseWrap?.exercise?.getNameLocalized()
                nextRepCount.text = cell.primaryText()

                val primary = cell.primaryWt()
                val secondary = cell.secondaryWt()

                // Both weight views and the dot appear only when a primary weight exists. The
                // secondary value is shown next to it even if it is empty.
                if (primary.isNotEmpty()) {
                    Visibility(
                        true,
                        dotView,
                        primaryNextWt,
                        secondaryNextWt
                    )
                    primaryNextWt.text = primary
                    secondaryNextWt.text = secondary
                } else {
                    Visibility(
                        false,
                        dotView,
                        primaryNextWt,
                        secondaryNextWt
                    )
                }
                // Duration text is lowercased before "per" is replaced. The rep text replaces only
                // the capitalised "Per", so "Reps Per Side" becomes "Reps / Side".
                if (cell.isDuration()) {
                    nextRepText.text =
                        "${getString(R.string.sec)} ${cell.secondaryText(false).toLowerCase().replace("per", "/")}"
                } else {
                    nextRepText.text = cell.secondaryText().replace("Per", "/")
                }
                // Stored so the info button opens this cell's details. For rest cells the button
                // is hidden and the old tag is kept.
                ivInfo.tag = cell
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // A delayed pause, so an onResume that comes before the delay fires can cancel it.
        liveViewModel.requestDelayedPause()
    }

    override fun onResume() {
        super.onResume()
        initStatusAndNavigationBar()
        liveViewModel.cancelDelayedPause()
        // Reopens the paused overlay when the view model says the paused state should be shown.
        if (liveViewModel.showPausedState()) {
            startPausedFragment()
        }
    }

    // Resumes the workout and reapplies the status and navigation bar styling.
    fun onResumeExercise() {
        requestResume()
        initStatusAndNavigationBar()
    }

    fun onBackPressed() {
        // When the workout is already paused, back does nothing here.
        if (liveViewModel.pauseListener.value != true) {
            requestPause()
            startPausedFragment()
        }
    }

    override fun statusBarColor(): Int {
        return R.color.live_workout_bg
    }

    override fun navigationBarColor(): Int {
        return R.color.live_workout_ex_header_bg
    }

    private fun requestResume() {
        liveViewModel.requestResume()
    }

    private fun requestPause() {
        liveViewModel.requestPause()
    }

    // Called for each chronometerPauseListener emission and reads pauseListener to choose the
    // state. While paused, the helper is removed as a lifecycle observer, and it is added back on
    // resume.
    private fun updateState() {
        if (liveViewModel.pauseListener.value == true) {
            // The safe call skips the icon when the synthetic view is not available.
            pause?.run {
                loadImage(R.drawable.play)
            }
            chronometerHelper.pauseChronometer()
            removeLifecycleObservers(chronometerHelper)
        } else {
            pause?.run {
                loadImage(R.drawable.pause)
            }
            chronometerHelper.startChronometer()
            addLifecycleObservers(chronometerHelper)
        }
    }

    private fun startSettingFragment() {
        val fragment = WorkoutSettingFragment.newInstance(HomeDataUtils.WorkoutTypes.WORKOUT.value)
        childFragmentManager.beginTransaction().replace(R.id.overlayContainer, fragment, fragment.fragmentTag()).addToBackStack(null).commit()
    }

    // Returns without adding anything when a log, paused, settings or summary overlay is already
    // visible, so pauses from several sources do not stack duplicate overlays.
    private fun startPausedFragment() {
        val frLog = childFragmentManager.findFragmentByTag(WeightRepLogFragment::class.java.name)
        val frPaused = childFragmentManager.findFragmentByTag(WorkoutPausedFragment::class.java.name)
        val frSetting = childFragmentManager.findFragmentByTag(WorkoutSettingFragment::class.java.name)
        val frSummary = childFragmentManager.findFragmentByTag(WorkoutSummaryFragment::class.java.name)

        if ((frLog != null && frLog.isVisible) || (frPaused != null && frPaused.isVisible) || (frSetting != null && frSetting.isVisible) || (frSummary != null && frSummary?.isVisible == true)) {
            return
        }

        val fragment = WorkoutPausedFragment.newInstance(HomeDataUtils.WorkoutTypes.WORKOUT.value)
        childFragmentManager.beginTransaction().replace(R.id.overlayContainer, fragment, fragment.fragmentTag()).addToBackStack(null).commit()
    }


    private fun startLoggingFragment() {
        // The log sheet receives the current active index and uses its own container, separate
        // from the overlay container.
        val fragment = WeightRepLogFragment.instance(liveViewModel.activeIndex)
        childFragmentManager.beginTransaction().replace(R.id.logging_container, fragment, fragment.fragmentTag()).addToBackStack(null).commit()
    }

    private fun startTimerDelayFragment() {
        val fragment = TimerOverlayFragment.instance()
        childFragmentManager.beginTransaction().replace(R.id.overlayContainer, fragment, fragment.fragmentTag()).addToBackStack(null).commit()
    }

    // Starts at construction time, so taps within 700 ms of the fragment being created are also
    // ignored.
    private var lastClickTime = System.currentTimeMillis()

    private fun showUnfinishedExerciseDialog() {
        // The dialog cannot be cancelled, so one answer is required. Yes completes the exercise.
        // No resumes the workout, turns off cell-change animation and jumps back to the unfinished
        // exercise.
        DialogPopup.setTitle(getString(R.string.completeExerciseAlertTitle))
            .setMessage(getString(R.string.completeExerciseAlertDescription))
            .setPositiveButtonText(getString(R.string.yes)) {
                liveViewModel.requestComplete()
            }.setNegativeButtonText(getString(R.string.no)) {
                requestResume()
                shouldAnimateCellChange = false
                liveViewModel.jumpToUnfinishedExercise()
            }
            .isCancellable(false)
            .show(childFragmentManager)
    }

    // Both analytics events are logged before the summary opens. The summary is shown only when a
    // workout was read from the arguments.
    private fun onWorkoutFinish() {
        HubSpotManager.logHubSpotEvent("client_logged_workout")
        AnalyticsUtils.logEvent(
            "screen_launched_wo_summary", hashMapOf(
                ("workout_id" to AnalyticsUtils.getWorkoutId()),
                ("plan_day" to AnalyticsUtils.getPlanDayDiff().toString())
            )
        )

        workout?.let {
            // The value passed to the summary is getCompletedTimeInSec's result truncated to an
            // Int.
            val milliseconds = chronometerHelper.getCompletedTimeInSec().toInt()
            val fragment =
                WorkoutSummaryFragment.newInstance(it, milliseconds, HomeDataUtils.WorkoutTypes.WORKOUT.value)
            childFragmentManager.beginTransaction()
                .replace(R.id.overlayContainer, fragment, fragment.fragmentTag()).addToBackStack(null)
                .commit()
        }
    }

    override fun onDestroyView() {
        // Cancels any pending delayed pause first, then clears this fragment's view model store
        // and the repository's shared copies, so a later screen starts without them.
        liveViewModel.cancelDelayedPause()
        viewModelStore.clear()

        WorkoutDayWiseRepository.localCopy = null
        WorkoutDayWiseRepository.localExerciseInfoCopy = null

        // The beep player is released here and the field cleared, so a second destroy does
        // nothing.
        endBeepPlayer?.release()
        endBeepPlayer = null

        super.onDestroyView()
    }


    // Injected lazily by Koin and first read when viewInitialization builds the view model
    // factory.
    val appPreference: AppPreference by inject()

    companion object {
        // The bundle keys must match the ones read in viewInitialization: "workoutData" and
        // "dayId".
        fun newInstance(workout: Workout, dayId: String?): LiveWorkoutFragment {
            val fragment = LiveWorkoutFragment()
            val bundle = Bundle()
            bundle.putParcelable("workoutData", workout)
            bundle.putString("dayId", dayId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
