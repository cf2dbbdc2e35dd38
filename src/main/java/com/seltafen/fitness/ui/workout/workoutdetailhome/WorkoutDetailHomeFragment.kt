/*
 * Shows one workout's details for a chosen date: a list the view model fills through
 * onGetWorkoutDetailResponse, a start button, a mark-complete icon and an optional bookmark. A
 * click on Start runs onWorkoutStartClicked, which checks Google Fit and Fitbit and may show
 * WearableDialogFragment. Either that check or the dialog's callbacks lead to
 * startWorkoutProgress, which adds a live-workout or single-video fragment into
 * R.id.workout_details. If the user leaves to connect a tracker, listeningTrackerConnection is
 * set, and a later FitnessEvent from FitnessEventBus runs the start check again. Cell clicks open
 * exercise details or the rep and weight editor in the same container.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardExerciseCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailHeaderCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutUserRepCell
import com.seltafen.fitness.modules.workout.view.AbstractWorkoutDetailFragment
import com.seltafen.fitness.support.common.BaseEventClass
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.data.FitnessEvent
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.workout.LiveWorkoutFragment
import com.seltafen.fitness.ui.workout.RepWeightEditFragment
import com.seltafen.fitness.ui.workout.SingleVideoFragment
import com.seltafen.fitness.ui.workout.WearableDialogFragment
import com.seltafen.fitness.ui.workout.exercisedetail.ExerciseDetailFragment
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.WorkoutDetailAdapter
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.OnTabSelectListener
import com.seltafen.fitness.ui.workout.workoutmarkcomplete.WorkoutMarkCompleteFragment
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreTabType
import com.seltafen.repository.data.Workout
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.prefs.AppPreference
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for adapter cell clicks, plain view clicks, tab changes and wearable dialog
 * callbacks, so every user action on this screen comes back to a method of this class.
 */
class WorkoutDetailHomeFragment : AbstractWorkoutDetailFragment(),
    WorkoutDetailAdapter.ButtonClickListener,
    View.OnClickListener, FragmentNavigation, OnTabSelectListener,
    WearableDialogFragment.OnInteractionListener {
    /**
     * Created with an empty list in onViewCreated and filled later by onGetWorkoutDetailResponse;
     * reading it before onViewCreated throws because it is lateinit.
     */
    lateinit var rvAdapter: WorkoutDetailAdapter
    private lateinit var tbWorkoutToolbar: Toolbar
    private lateinit var btStartWorkoutButton: Button
    /**
     * LazyThreadSafetyMode.NONE skips locking; in the shown code it is read only from
     * onWorkoutStartClicked, which runs on the main thread from a click or from the MAIN-mode
     * subscriber.
     */
    private val appPreference: AppPreference by lazy(
        LazyThreadSafetyMode.NONE,
        WorkoutDetailHomeAppPreferenceProvider(this, null, null)
    )
    /**
     * Set true by onWearableConnect and cleared by the first FitnessEvent that arrives afterwards,
     * so one connect attempt restarts the start flow at most once.
     */
    var listeningTrackerConnection = false
    /**
     * Held so that onDestroyView can remove the same instance it added; it stays null when no
     * activity was attached during viewInitialization.
     */
    private var backStackChangedListener: FragmentManager.OnBackStackChangedListener? = null

    companion object {

        /**
         * Stores the workout under "workoutData" and the date under "selectedDate";
         * viewInitialization reads "selectedDate" back to build the date label. The workout may be
         * null.
         */
        fun newInstance(workout: Workout?, selectedDate: String): WorkoutDetailHomeFragment {
            val workoutDetailHomeFragment = WorkoutDetailHomeFragment()
            val bundle = Bundle()
            bundle.putParcelable("workoutData", workout)
            bundle.putString("selectedDate",selectedDate)
            workoutDetailHomeFragment.arguments = bundle
            return workoutDetailHomeFragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This fragment is passed for both listener parameters, so cell clicks and tab selections
        // both arrive here.
        rvAdapter = WorkoutDetailAdapter(listOf(), this, this)
        requireView().findViewById<RecyclerView>(R.id.rvWorkoutDetail).layoutManager =
            LinearLayoutManager(
                activity,
                RecyclerView.VERTICAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.rvWorkoutDetail).adapter = rvAdapter

        // Paired with unSubscribe in onDestroy, so event delivery lasts from view creation until
        // the fragment itself is destroyed, not just the view.
        FitnessEventBus.subscribe(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        FitnessEventBus.unSubscribe(this)
    }


    /**
     * Only a Google Fit setup result with RESULT_OK, followed by a status check that succeeds,
     * posts FitnessEvent(GOOGLE_FIT). That event is what onWearableConnectEvent waits for.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GoogleFitApi.GOOGLE_FIT_SETUP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (GoogleFitApi.checkGoogleFitStatus(requireContext())) {
                FitnessEventBus.postEvent(FitnessEvent(FitnessTracker.GOOGLE_FIT))
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_workout_detail_home

    /**
     * The start button stays hidden with the "start" label until the first detail response makes
     * it visible and picks its real label.
     */
    override fun viewInitialization(view: View) {
        tbWorkoutToolbar = view.findViewById(R.id.tbWorkoutDetail)
        btStartWorkoutButton = view.findViewById(R.id.button)
        btStartWorkoutButton.visibility = View.GONE
        btStartWorkoutButton.text = getString(R.string.start)
        val tvDateText = requireView().findViewById<AppCompatTextView>(R.id.tvDateText)
        // A missing "selectedDate" argument is passed to DateHelper as null, along with the
        // localized "today" and "yesterday" strings.
        tvDateText.text = (DateHelper.getFormattedDate(arguments?.getString("selectedDate"),getString(R.string.today),getString(R.string.yesterday)))
        btStartWorkoutButton.setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvWorkoutDetail).addOnScrollListener(
            scrollListener
        )
        requireView().findViewById<AppCompatImageView>(R.id.ivBackButton)
            .setOnClickListener(this)
        setToolbarOptionMenu()
        // The listener is registered on the activity's fragment manager, not childFragmentManager,
        // so it reacts to the detail fragments that this screen adds over itself.
        activity?.let {
            val backStackManager = it.supportFragmentManager
            val listener = WorkoutDetailHomeBackStackListener(
                backStackManager,
                this
            )
            backStackChangedListener = listener
            backStackManager.addOnBackStackChangedListener(listener)
        }
    }

    /**
     * The listener is removed before super.onDestroyView so that it cannot outlive this view.
     */
    override fun onDestroyView() {
        backStackChangedListener?.let {
            activity?.supportFragmentManager?.removeOnBackStackChangedListener(it)
        }
        backStackChangedListener = null
        super.onDestroyView()
    }

    private fun setToolbarOptionMenu() {
        requireView().findViewById<AppCompatImageView>(R.id.ivMarkComplete)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    markAsComplete()
                }
            })
    }

    /**
     * A header cell closes the whole activity. Exercise cells open details, and rep cells open the
     * editor for their group. Any other cell type is ignored.
     */
    override fun onCellClick(cell: Cell) {
        when (cell) {
            is WorkoutDetailHeaderCell -> {
                activity?.finish()
            }
            is WorkoutDetailCardExerciseCell -> {
                startExerciseDetail(cell.exerciseRef)
            }

            is WorkoutUserRepCell -> {
                startEditDetails(cell.exerciseRef, cell.groupIndex)
            }
        }

    }

    /**
     * Passes the view model's workout data and dayId along with the tapped exercise and group
     * index, then adds the editor on top of this screen inside R.id.workout_details.
     */
    private fun startEditDetails(exerciseRef: String, groupIndex: Int) {
        var fragment =
            RepWeightEditFragment.instance(
                viewModel.workoutData,
                viewModel.dayId,
                exerciseRef,
                groupIndex
            )
        addFragments(
            requireActivity() as BaseActivity<*>,
            fragment,
            R.id.workout_details,
            true, addFragment = true, animation = true,
        )
    }


    private fun startExerciseDetail(exerciseRef: String) {
        var exerciseDetailFragment = ExerciseDetailFragment.newInstance(exerciseRef)
        addFragments(
            requireActivity() as BaseActivity<*>,
            exerciseDetailFragment,
            R.id.workout_details,
            true, addFragment = true, animation = true,

            )
    }

    /**
     * Workout recording starts before any check, so it starts even when the method ends with the
     * "no exercise" toast. A workout with exercise groups always takes the live path, even if it
     * is also marked as a single video.
     */
    private fun startWorkoutProgress() {
        GoogleFitApi.startWorkoutRecording(requireActivity())
        if (!viewModel.getWorkout().WOGroups.isNullOrEmpty()) {
            // Because the test is == true, a missing trainer, config or lightWo value selects
            // WorkoutBaseTheme. The theme is set before the live fragment is added.
            var lightWo = TrainerRepository.getTrainer()?.trainer?.workoutConfig?.lightWo
            if (lightWo == true) {
                activity?.setTheme(R.style.WorkoutLightTheme)
            } else {
                activity?.setTheme(R.style.WorkoutBaseTheme)
            }
            val liveWorkoutFragment =
                LiveWorkoutFragment.newInstance(viewModel.getWorkout(), viewModel.dayId)
            addFragments(
                requireActivity() as BaseActivity<*>,
                liveWorkoutFragment,
                R.id.workout_details,
                true, addFragment = true, animation = true,

                )
        } else if (viewModel.getWorkout().isSingleVideo == true) {
            val singleVideoFragment = SingleVideoFragment.newInstance(
                viewModel.getWorkout(),
                viewModel.dayId
            )
            addFragments(
                requireActivity() as BaseActivity<*>,
                singleVideoFragment,
                R.id.workout_details,
                true, addFragment = true, animation = true,

                )
        } else {
            showToast(getString(R.string.no_exercise_found))
        }
    }

    private fun markAsComplete() {
        val fragment = WorkoutMarkCompleteFragment.newInstance(
            viewModel.getWorkout(),
            HomeDataUtils.WorkoutTypes.WORKOUT.value
        )
        addFragments(
            requireActivity() as BaseActivity<*>,
            fragment,
            R.id.workout_details,
            true, addFragment = true, animation = true,

            )
    }

    /**
     * Hides the loader and swaps in the new cells. Single-video workouts get bottom padding of
     * R.dimen.dimen_80 with clipToPadding false, so rows scroll through that area instead of being
     * cut off at it.
     */
    override fun onGetWorkoutDetailResponse(list: List<Cell>) {
        requireView().findViewById<ProgressBar>(R.id.pbLoader).visibility = View.GONE
        rvAdapter.updateList(list)

        if (viewModel.getWorkout().isSingleVideo == true) {
            requireView().findViewById<RecyclerView>(R.id.rvWorkoutDetail).clipToPadding = false
            requireView().findViewById<RecyclerView>(R.id.rvWorkoutDetail).setPadding(
                0,
                0,
                0,
                resources.getDimensionPixelOffset(R.dimen.dimen_80)
            )
        }

        btStartWorkoutButton.visibility = View.VISIBLE
        // Exact double comparison: 0.0 gives "start", 100.0 gives "restart", and any other value,
        // such as 45.5 or 99.9, gives "resume".
        btStartWorkoutButton.text = when (viewModel.currentProgressPercentage) {
            0.0 -> getString(R.string.start)
            100.0 -> getString(R.string.restart)
            else -> getString(R.string.resume)
        }

        // The checked tick shows only at exactly 100.0; every other percentage shows the unchecked
        // tick.
        when (viewModel.currentProgressPercentage) {
            0.0 -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivMarkComplete)
                    .setImageResource(R.drawable.ic_tick_unchecked)
            }
            100.0 -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivMarkComplete)
                    .setImageResource(R.drawable.ic_tick_checked)
            }
            else -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivMarkComplete)
                    .setImageResource(R.drawable.ic_tick_unchecked)
            }
        }
        // Runs again on every detail response, so the bookmark's visibility follows the current
        // user's settings each time.
        setupBookmarkView()
    }

    /**
     * Shown only when bookmarks are enabled for the WORKOUT explore tab and isExploreLocked()
     * returns exactly false; a null lock state hides it. Without a current user, nothing is done.
     * Favorites from AppInfoRepository go to viewModel.onFavoritesObserved, and the mFavoriteLive
     * event then calls onFavoriteUpdated.
     */
    private fun setupBookmarkView() {
        UserRepository.getCurrentUser()?.let { user ->
            val shouldShow = user.isExploreBookmarkEnabled(ExploreTabType.WORKOUT.value) == true
                    && UserRepository.getCurrentUser()?.isExploreLocked() == false
            Visibility(shouldShow, requireView().findViewById(R.id.ivBookmark))
            if (shouldShow) {
                viewModel.mFavoriteLive.observe(this, EventObserver {
                    onFavoriteUpdated()
                })
                AppInfoRepository.observeFavoritesInfo().observe(viewLifecycleOwner, Observer {
                    viewModel.onFavoritesObserved(it)
                })
            }
        }
    }

    /**
     * Picks the bookmarked or plain icon from viewModel.isWorkoutFavorite() and attaches the click
     * that calls toggleBookmark. The icon changes only when the next favorite event comes back
     * through mFavoriteLive.
     */
    private fun onFavoriteUpdated() {
        requireView().findViewById<AppCompatImageView>(R.id.ivBookmark).setImageDrawable(
            if (viewModel.isWorkoutFavorite()) {
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_explore_bookmarked_dark
                )
            } else ContextCompat.getDrawable(requireContext(), R.drawable.ic_fav_bookmark)
        )


        requireView().findViewById<AppCompatImageView>(R.id.ivBookmark).setSafeOnClickListener {
            viewModel.toggleBookmark()
        }
    }

    override fun onError(message: String) {
        showToast(message)
    }

    /**
     * Handles the start button and the back arrow by comparing view ids. The mark-complete icon
     * has its own listener, set in setToolbarOptionMenu.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        when (id) {
            btStartWorkoutButton.id -> {
                onWorkoutStartClicked()
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivBackButton).id -> {
                activity?.finish()
            }
        }
    }

    /**
     * A tracker counts only if its preference is on and its live check also passes. For example,
     * Google Fit enabled but failing its status check, plus Fitbit enabled and authorized, gives
     * FITBIT. When both pass, GOOGLE_FIT is chosen. When neither passes, the view model decides
     * whether to offer the connect dialog (null tracker) or start right away.
     */
    private fun onWorkoutStartClicked() {
        val googleFitEnabled =
            if (appPreference.isGoogleFitEnabled()) GoogleFitApi.checkGoogleFitStatus(
                requireContext()
            ) else false
        val fitbitEnabled =
            if (appPreference.isFitbitEnabled()) FitBitApiManager.isAuthorized() else false
        if (googleFitEnabled || fitbitEnabled) {
            if (viewModel.shouldShowWearableDialog()) {
                val tracker = if (googleFitEnabled) FitnessTracker.GOOGLE_FIT else if (fitbitEnabled) FitnessTracker.FITBIT else null
                WearableDialogFragment.newInstance(tracker)
                    .show(childFragmentManager, "javaClass")
            } else {
                startWorkoutProgress()
            }
        } else {
            if (viewModel.shouldShowWearableConnectDialog()) {
                WearableDialogFragment.newInstance(null)
                    .show(childFragmentManager, "javaClass")
            } else {
                startWorkoutProgress()
            }
        }
    }

    /**
     * Loads the exercise list or the rep-and-weight list for the matching tab; other positions do
     * nothing.
     */
    override fun onTabSelected(position: Int) {
        if (position == OnTabSelectListener.EXERCISES) {
            viewModel.requestExerciseList()
        } else if (position == OnTabSelectListener.REP_N_WEIGHT) {
            viewModel.requestRepAndWeightList()
        }
    }


    /// Wearable Dialog Callbacks
    override fun onWearableConnect() {
        // Opens the connected-apps deep link, then sets the flag so that a FitnessEvent posted
        // after the connection runs the start check again.
        DeepLinkNavigator.navigateToDeepLinkDestination(
            DeepLinkNavigator.getDeepLinkFor("connected-apps"),
            activity as BaseActivity<*>
        )
        listeningTrackerConnection = true
    }

    /**
     * The tracker argument is not used; the workout starts the same way for any choice.
     */
    override fun onWorkoutStart(tracker: FitnessTracker?) {
        startWorkoutProgress()
    }

    override fun onWorkoutStop(tracker: FitnessTracker?) {
    }

    override fun onFitbitSync() {
    }

    /**
     * Receives every BaseEventClass on the main thread but acts only on a FitnessEvent while
     * armed. Clearing the flag before calling onWorkoutStartClicked stops later events from
     * starting the flow again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWearableConnectEvent(event: BaseEventClass) {
        if (event is FitnessEvent && listeningTrackerConnection) {
            listeningTrackerConnection = false
            onWorkoutStartClicked()
        }
    }

    // Raises the toolbar once the list is scrolled away from the top
    private val scrollListener =
        object : RecyclerView.OnScrollListener() {
            // canScrollVertically(-1) is false only when the list is at its very top, which sets
            // elevation 0; any scroll away from the top sets 15.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!recyclerView.canScrollVertically(-1)) {
                    tbWorkoutToolbar.elevation = 0F
                } else {
                    tbWorkoutToolbar.elevation = 15F
                }
            }
        }
}
