/*
 * Runs a live cardio session screen. It reads the workout and day id from its arguments, builds a
 * LiveCardioViewModel through a factory, and binds that model's LiveData to a pager of cardio
 * cells the user cannot swipe, an "up next" panel and a chronometer. Taps, back presses and
 * lifecycle callbacks reach the view model only as pause, resume or next requests, and the
 * fragment reacts to pauseListener by swapping the pause icon and stopping or restarting the
 * chronometer. The countdown, paused, settings and summary overlays each replace the content of
 * the one overlayContainer in the child fragment manager and are added to its back stack.
 */
package com.seltafen.fitness.ui.workout

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.utils.CardioType
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.helper.ChronometerHelper
import com.seltafen.fitness.ui.workout.workoutprogress.WorkoutPausedFragment
import com.seltafen.fitness.ui.workout.workoutsettings.WorkoutSettingFragment
import com.seltafen.fitness.ui.workout.workoutsummary.WorkoutSummaryFragment
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.duration
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.AnalyticsUtils
import com.seltafen.repository.util.ConfigUtils
import java.util.concurrent.atomic.AtomicReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LiveCardioFragment : BaseFragment<LiveCardioViewModel>() {
    /**
     * Set in viewInitialization from this fragment's own ViewModelStore with a factory carrying
     * appPreference; every observer and request below goes through this instance, so it must not
     * be read before viewInitialization runs.
     */
    lateinit var liveViewModel: LiveCardioViewModel
    override val viewModel: LiveCardioViewModel by inject()
    val workoutDetailViewModel: WorkoutDetailViewModel by sharedViewModel()
    private var workout: Workout? = null
    /**
     * Starts at creation time, so a tap on the next button within 700 ms of the fragment being
     * created is also ignored.
     */
    private var lastClickTime = System.currentTimeMillis()
    /**
     * Assigned only when arguments exist; the stateCells observer is the one that fills it.
     */
    internal lateinit var adapter: CardioPagerAdapter

    /**
     * Lazy because requireView() works only once the view exists; the first access comes from
     * initChronometer, paused or resumed.
     */
    private val chronometerHelper: ChronometerHelper by lazy {
        ChronometerHelper(requireView().findViewById(R.id.chronometer))
    }

    val appPreference: AppPreference by inject()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_live_cardio
    }

    override fun navigationBarColor(): Int {
        return R.color.black
    }

    override fun statusBarColor(): Int {
        return R.color.black
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        liveViewModel = ViewModelProviders.of(this,
                LiveCardioViewModel.PrefViewModelFactory(requireActivity().application, appPreference)).get(LiveCardioViewModel::class.java)

        // Without arguments no observers are registered and workout stays null, so onWorkoutFinish
        // would show no summary.
        arguments?.let {
            // Bundle.getString with a default also returns "" when a null was stored, which
            // happens when newInstance is given a null dayId.
            val dayId = it.getString("dayId", "")
            workout = it.getParcelable("workoutData")
            adapter = CardioPagerAdapter(mutableListOf(), this)

            requireView().findViewById<ViewPager2>(R.id.workoutPager).adapter = adapter
            // With swiping disabled, the pager changes page only through the active-index
            // observer.
            requireView().findViewById<ViewPager2>(R.id.workoutPager).isUserInputEnabled = false

            workout?.let { liveViewModel.setUp(it, dayId) }

            // A mutable flag that this method and the day-wise observer object share;
            // AtomicReference lets a val hold a changing Boolean.
            val dayWiseCompleted = AtomicReference<Boolean?>(true)

            // A MediatorLiveData pulls from its sources only while it has an active observer, so
            // this no-op observer keeps it computing.
            liveViewModel.dayMediatorLiveData.observe(viewLifecycleOwner, LiveCardioDayNoOpObserver)
            liveViewModel.dayWiseLiveData.observe(viewLifecycleOwner, LiveCardioDayWiseObserver(dayWiseCompleted, this))
            liveViewModel.stateCellsLiveData.observe(viewLifecycleOwner, Observer { list ->
                list?.let { adapter.update(it) }
            })

            liveViewModel.upcomingCellLiveData.observe(viewLifecycleOwner, Observer { cell ->
                Visibility(cell != null,
                        requireView().findViewById(R.id.nextExerciseDuration),
                        requireView().findViewById(R.id.nextExerciseDurationSuffix))

                // The upcoming cell must be a CardioCell; a cell of any other type makes this cast
                // throw.
                if (cell != null) setUpcomingCell(cell as CardioCell)
                else requireView().findViewById<AppCompatTextView>(R.id.nextExercise).text = getString(com.seltafen.fitness.ui.R.string.completed)
            })

            // Created on the main thread, so it posts to the main looper; it and canScroll are
            // shared with the active-index observer.
            val handler = Handler()
            val canScroll = AtomicReference<Boolean?>(true)
            liveViewModel.activeIndexLiveData.observe(viewLifecycleOwner, LiveCardioActiveIndexObserver(handler, canScroll, this))

            liveViewModel.workoutFinishLiveData.observe(viewLifecycleOwner, Observer {
                onWorkoutFinish()
            })

            // Unlike the other observers, these two use observeForever, so they still fire when
            // the view lifecycle is below STARTED, for example when a delayed pause comes after
            // onPause.
            liveViewModel.pauseListener.observeForever {
                if (it) paused()
                else resumed()
            }

            // Any emission, whatever its value, turns into a pause request.
            liveViewModel.delayedPauseLiveData.observeForever {
                requestPause()
            }

            liveViewModel.startWorkoutLiveData.observe(viewLifecycleOwner, Observer {
                if (it == true) initChronometer()
            })
        }

        requireView().findViewById<AppCompatImageView>(R.id.pause).setOnClickListener {
            requestPause()
            startPausedFragment()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivEdit).setOnClickListener {
            requestPause()
            startSettingFragment()
        }

        requireView().findViewById<AppCompatImageView>(R.id.nextExerciseBtn).setOnClickListener {
            // Ignore taps that come too quickly after the previous one
            if (System.currentTimeMillis() - lastClickTime < 700) return@setOnClickListener
            // Example: taps at 0 ms and 500 ms run moveNext only once, while a third tap at 800 ms
            // (300 ms after the last accepted one... measured from 0 ms) runs it again.
            lastClickTime = System.currentTimeMillis()
            moveNext()
        }

        val colors = ConfigUtils.getCardioColors()
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).background = ViewUtils.getGradientDrawable(colors, GradientDrawable.Orientation.TR_BL)

        // The countdown overlay is added on every viewInitialization and covers the screen until
        // it is removed.
        startTimerDelayFragment()
    }

    fun startCardio() {
        liveViewModel.startCardio()
    }

    private fun initChronometer() {
        addLifecycleObservers(chronometerHelper)
        // Day-wise duration is in seconds and the offset is in milliseconds: a stored 90 gives
        // 90000, and a null localCopy starts from 0.
        chronometerHelper.initialOffset = (WorkoutDayWiseRepository.localCopy?.dayWise?.duration
                ?: 0) * 1000
        chronometerHelper.startChronometer()
        requireView().findViewById<Chronometer>(R.id.chronometer).onChronometerTickListener = Chronometer.OnChronometerTickListener { chrono ->
            val time = SystemClock.elapsedRealtime()
            // Integer division truncates, so 2500 ms since the base reports 2 seconds; the
            // duration is updated on every tick.
            val sec = ((time - chrono.base) / 1000)
            liveViewModel.updateDuration(sec.toInt())
            // Only for the LISS subtype is completion driven by elapsed seconds; other subtypes
            // advance through moveNext.
            if (liveViewModel.workout?.subType == CardioType.LISS.value) {
                liveViewModel.updateCompleted(sec.toInt())
            }
        }
    }

    private fun moveNext() {
        liveViewModel.moveToNext()
    }

    private fun setUpcomingCell(cell: CardioCell) {
        requireView().findViewById<AppCompatTextView>(R.id.nextExercise).text = cell.title()
        requireView().findViewById<AppCompatTextView>(R.id.nextExerciseDuration).text = cell.cardioWorkout?.duration().toString()
        requireView().findViewById<AppCompatTextView>(R.id.nextExerciseDurationSuffix).text = getString(R.string.sec)
    }

    override fun onPause() {
        super.onPause()
        // onResume cancels this request, so the view model pauses only if the fragment stays
        // paused long enough for the delayed request to run.
        liveViewModel.requestDelayedPause()
    }

    override fun onResume() {
        super.onResume()
        initStatusAndNavigationBar()
        liveViewModel.cancelDelayedPause()
        // Returning to a session that is still paused shows the paused overlay again;
        // startPausedFragment skips it if an overlay is already visible.
        if (liveViewModel.pauseListener.value == true) startPausedFragment()
    }

    private fun paused() {
        requireView().findViewById<AppCompatImageView>(R.id.pause)?.loadImage(R.drawable.play)
        chronometerHelper.pauseChronometer()
        // Removed so that lifecycle events do not restart the chronometer while the session is
        // paused; resumed() adds it back.
        removeLifecycleObservers(chronometerHelper)
    }

    private fun resumed() {
        requireView().findViewById<AppCompatImageView>(R.id.pause)?.loadImage(R.drawable.pause)
        chronometerHelper.startChronometer()
        addLifecycleObservers(chronometerHelper)
    }

    fun onResumeExercise() {
        requestResume()
        // Resets the bar colours to this screen's black after an overlay is closed.
        initStatusAndNavigationBar()
    }

    fun requestResume() {
        liveViewModel.requestResume()
    }

    fun requestPause() {
        liveViewModel.requestPause()
    }

    fun onBackPressed() {
        // A back press while running pauses and shows the overlay; when already paused it does
        // nothing here.
        if (liveViewModel.pauseListener.value != true) {
            requestPause()
            startPausedFragment()
        }
    }

    private fun onWorkoutFinish() {
        HubSpotManager.logHubSpotEvent("client_logged_workout")
        AnalyticsUtils.logEvent("screen_launched_wo_summary", hashMapOf("workout_id" to AnalyticsUtils.getWorkoutId(), "plan_day" to "${AnalyticsUtils.getPlanDayDiff()}"))
        // The pause is requested before the completed time is read from the chronometer for the
        // summary.
        requestPause()
        workout?.let {
            val fragment = WorkoutSummaryFragment.newInstance(it, chronometerHelper.getCompletedTimeInSec().toInt(), HomeDataUtils.WorkoutTypes.CARDIO.value)
            childFragmentManager.commit {
                replace(R.id.overlayContainer, fragment, fragment.fragmentTag())
                addToBackStack(null)
            }
        }
    }

    private fun startSettingFragment() {
        val fragment = WorkoutSettingFragment.newInstance(HomeDataUtils.WorkoutTypes.CARDIO.value)
        childFragmentManager.commit {
            replace(R.id.overlayContainer, fragment, fragment.fragmentTag())
            addToBackStack(null)
        }
    }

    fun startPausedFragment() {
        val pauseFragment = childFragmentManager.findFragmentByTag(WorkoutPausedFragment::class.java.name)
        val settingFragment = childFragmentManager.findFragmentByTag(WorkoutSettingFragment::class.java.name)
        val summaryFragment = childFragmentManager.findFragmentByTag(WorkoutSummaryFragment::class.java.name)
        // Prevents stacking a paused overlay on a visible paused, settings or summary overlay; the
        // countdown overlay is not checked.
        if ((pauseFragment != null && pauseFragment.isVisible) || (settingFragment != null && settingFragment.isVisible) || (summaryFragment != null && summaryFragment.isVisible))
            return
        val fragment = WorkoutPausedFragment.newInstance(HomeDataUtils.WorkoutTypes.CARDIO.value)
        childFragmentManager.commit {
            replace(R.id.overlayContainer, fragment, fragment.fragmentTag())
            addToBackStack(null)
        }
    }

    fun startTimerDelayFragment() {
        val fragment = TimerOverlayFragment.instance(ConfigUtils.getCardioColors())
        childFragmentManager.commit {
            replace(R.id.overlayContainer, fragment, fragment.fragmentTag())
            addToBackStack(null)
        }
    }

    override fun onDestroyView() {
        liveViewModel.cancelDelayedPause()
        // Clears this fragment's store, so liveViewModel is cleared with the view and the next
        // viewInitialization builds a new one.
        viewModelStore.clear()
        // Clears the shared copy so the next session's chronometer offset does not come from this
        // day's data.
        WorkoutDayWiseRepository.localCopy = null
        super.onDestroyView()
    }

    companion object {
        /**
         * A null dayId is stored as null and read back as "" in viewInitialization.
         */
        fun newInstance(workout: Workout, dayId: String?): LiveCardioFragment {
            return LiveCardioFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("workoutData", workout)
                    putString("dayId", dayId)
                }
            }
        }
    }
}
