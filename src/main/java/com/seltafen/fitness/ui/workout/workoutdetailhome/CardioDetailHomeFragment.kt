/*
 * Shows a cardio workout's detail screen, with a cell list, a start/resume/restart button and a
 * mark-complete tick, and routes the start action through checks on connected fitness trackers.
 * When the detail response arrives, onGetWorkoutDetailResponse builds the adapter and picks the
 * button label and tick icon from the view model's progress percentage. Starting goes through
 * onCardioStartClicked, which either shows a WearableDialogFragment or calls startCardioProgress
 * to push LiveCardioFragment. After the user leaves to connect an app, a later FitnessEvent on the
 * event bus re-runs the start flow once.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailHeaderCell
import com.seltafen.fitness.modules.workout.view.AbstractWorkoutDetailFragment
import com.seltafen.fitness.support.common.BaseEventClass
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.extension.hideKeyboard
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.data.FitnessEvent
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.workout.LiveCardioFragment
import com.seltafen.fitness.ui.workout.WearableDialogFragment
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.WorkoutDetailAdapter
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.OnTabSelectListener
import com.seltafen.fitness.ui.workout.workoutmarkcomplete.WorkoutMarkCompleteFragment
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator
import com.seltafen.repository.data.Workout
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.prefs.AppPreference

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

/**
 * Implements the adapter's button and tab listeners and the wearable dialog's interaction
 * listener, so callbacks from the list and the dialog all land in this fragment.
 */
class CardioDetailHomeFragment : AbstractWorkoutDetailFragment(), WorkoutDetailAdapter.ButtonClickListener,
        View.OnClickListener, FragmentNavigation, WearableDialogFragment.OnInteractionListener, OnTabSelectListener {
    private lateinit var rvWorkoutDetail: RecyclerView
    private lateinit var tbWorkoutToolbar: Toolbar
    private lateinit var btStartWorkoutButton: Button
    private val appPreference by inject<AppPreference>()
    /**
     * Set only by onWearableConnect and cleared by the first FitnessEvent that follows, so a
     * tracker connection restarts the start flow once rather than on every later event.
     */
    var listeningTrackerConnection = false
    /**
     * Kept so that onDestroyView can remove the same instance from the activity's fragment
     * manager, which outlives this fragment's view.
     */
    private var backStackChangedListener: FragmentManager.OnBackStackChangedListener? = null
    override fun getLayoutRes(): Int {
        return R.layout.fragment_workout_cardio_detail_home
    }

    companion object {
        /**
         * The selectedDate value is read back under the same key by viewInitialization to build
         * the date label.
         */
        fun newInstance(workout: Workout?, selectedDate: String): CardioDetailHomeFragment {
            val fragment = CardioDetailHomeFragment()
            val bundle = Bundle()
            bundle.putParcelable("workoutData", workout)
            bundle.putString("selectedDate", selectedDate)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks this detail screen as the cardio variant; the flag is set only after
        // super.onCreate has returned.
        isCardio = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribes when the view exists and unsubscribes in onDestroy, so bus events can call
        // into the view-based start flow.
        FitnessEventBus.subscribe(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        FitnessEventBus.unSubscribe(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWearableConnectEvent(event: BaseEventClass) {
        if (event is FitnessEvent) {
            if (listeningTrackerConnection) {
                listeningTrackerConnection = false
                onCardioStartClicked()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Google Fit setup result is handled. On RESULT_OK the status is checked again,
        // and a confirmed connection is posted as a FitnessEvent that returns to
        // onWearableConnectEvent through this fragment's own subscription.
        if (requestCode == GoogleFitApi.GOOGLE_FIT_SETUP_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val status = GoogleFitApi.checkGoogleFitStatus(requireContext())
                if (status) {
                    FitnessEventBus.postEvent(FitnessEvent(FitnessTracker.GOOGLE_FIT))
                }
            }
        }
    }

    override fun onCellClick(cell: Cell) {
        // A click on the header cell closes the whole activity, not just this fragment.
        if (cell is WorkoutDetailHeaderCell) {
            activity?.finish()
        }
    }

    override fun viewInitialization(view: View) {
        rvWorkoutDetail = view.findViewById(R.id.rvWorkoutDetail)
        tbWorkoutToolbar = view.findViewById(R.id.tbWorkoutDetail)
        btStartWorkoutButton = view.findViewById(R.id.button)
        // Placeholder label that onGetWorkoutDetailResponse replaces once the progress is known.
        btStartWorkoutButton.text = getString(R.string.restart)

        // The localized "today" and "yesterday" strings are passed in for DateHelper to use as
        // labels when the selected date matches them.
        requireView().findViewById<AppCompatTextView>(R.id.tvDateText).text =
                DateHelper.getFormattedDate(arguments?.getString("selectedDate"),
                        getString(R.string.today),
                        getString(R.string.yesterday))
        btStartWorkoutButton.setOnClickListener(this)
        rvWorkoutDetail.addOnScrollListener(scrollListener)
        requireView().findViewById<AppCompatImageView>(R.id.ivBackButton).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivMarkComplete).setOnClickListener(this)
        setToolbarOptionMenu()
        // When the back stack empties again, for example after a pushed LiveCardioFragment or
        // WorkoutMarkCompleteFragment is popped, the keyboard is hidden and the status and
        // navigation bars are restored.
        activity?.supportFragmentManager?.let {
            backStackChangedListener = object : FragmentManager.OnBackStackChangedListener {
                override fun onBackStackChanged() {
                    if (it.backStackEntryCount == 0) {
                        (activity as? WorkoutDetailActivity)?.hideKeyboard()
                        initStatusAndNavigationBar()
                    }
                }

            }
            // The listener is assigned just above, so the non-null assertion holds here.
            it.addOnBackStackChangedListener(backStackChangedListener!!)
        }
    }

    override fun onDestroyView() {
        backStackChangedListener?.let {
            activity?.supportFragmentManager?.removeOnBackStackChangedListener(it)
        }
        backStackChangedListener = null
        super.onDestroyView()
    }

    private fun setToolbarOptionMenu() {
        // Returns true for every item, so each menu click is marked as handled, though only
        // mark_complete triggers an action.
        tbWorkoutToolbar.setOnMenuItemClickListener { item ->
            when (item!!.getItemId()) {
                R.id.mark_complete -> {
                    markAsComplete()
                }
            }
            return@setOnMenuItemClickListener true
        }

    }

    /**
     * canScrollVertically(-1) is false only when the list sits at its top. At the top the toolbar
     * elevation is 0, and once the list is scrolled it becomes 15 to show a shadow.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                when {
                    !recyclerView.canScrollVertically(-1) -> {
                        tbWorkoutToolbar.setElevation(0f)
                    }
                    else -> {
                        tbWorkoutToolbar.setElevation(15f)
                    }
                }
            }

        }
    }

    override fun onGetWorkoutDetailResponse(list: List<Cell>) {
        requireView().findViewById<ProgressBar>(R.id.pbLoader).visibility = View.GONE
        val adapter = WorkoutDetailAdapter(list, this, this)
        rvWorkoutDetail.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvWorkoutDetail.adapter = adapter
        btStartWorkoutButton.visibility = View.VISIBLE



        // Exact double matches choose the label: 0.0 gives start and 100.0 gives restart. Any
        // other value, such as 42.5 or 99.99, gives resume.
        when (viewModel.currentProgressPercentage) {
            0.toDouble() -> {
                btStartWorkoutButton.text = getString(R.string.start)
            }
            100.toDouble() -> {
                btStartWorkoutButton.text = getString(R.string.restart)
            }
            else -> {
                btStartWorkoutButton.text = getString(R.string.resume)
            }
        }

        //set mark as complete button state
        when (viewModel.currentProgressPercentage) {
            // Only exactly 100.0 shows the checked tick. Zero and any partial progress both show
            // the unchecked icon.
            0.0 -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivMarkComplete).setImageResource(R.drawable.ic_tick_unchecked)
            }
            100.0 -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivMarkComplete).setImageResource(R.drawable.ic_tick_checked)
            }
            else -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivMarkComplete).setImageResource(R.drawable.ic_tick_unchecked)
            }
        }
    }

    override fun onError(message: String) {
        showToast(message)
    }

    override fun onClick(v: View?) {
        // Ids are compared against views looked up in this fragment's layout. The back icon
        // finishes the activity and the tick opens the mark-complete screen, just as the toolbar
        // menu item does.
        when (v?.id) {
            btStartWorkoutButton.id -> {
                onCardioStartClicked()
                }

            requireView().findViewById<AppCompatImageView>(R.id.ivBackButton).id -> {
                activity?.finish()
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivMarkComplete).id -> {
                markAsComplete()
            }
        }
    }

    /**
     * Each tracker is queried only if it is enabled in preferences. If both are connected, Google
     * Fit wins. For example, with Google Fit enabled but not connected and Fitbit authorized, the
     * tracker is FITBIT. The null branch cannot be reached inside this block. With no tracker
     * connected, shouldShowWearableConnectDialog decides between a dialog with no tracker and
     * starting at once.
     */
    private fun onCardioStartClicked()
    {

        var isGoogleApiConnected = false
        var isFitBitConnected = false

        if(appPreference.isGoogleFitEnabled())
            isGoogleApiConnected = GoogleFitApi.checkGoogleFitStatus(requireContext())

        if(appPreference.isFitbitEnabled())
            isFitBitConnected = FitBitApiManager.isAuthorized()

        if(isGoogleApiConnected || isFitBitConnected)
        {
            if (viewModel.shouldShowWearableDialog()){
                val tracker = if(isGoogleApiConnected) FitnessTracker.GOOGLE_FIT else if(isFitBitConnected) FitnessTracker.FITBIT else null
                WearableDialogFragment.newInstance(tracker).show(childFragmentManager,"javaClass")
            }else{
                startCardioProgress()
            }
        }
        else
        {
            if (viewModel.shouldShowWearableConnectDialog()) {
                WearableDialogFragment.newInstance(null).show(childFragmentManager, "javaClass")
            }
            else
            {
                startCardioProgress()
            }
        }
    }

    private fun startCardioProgress() {
        // Google Fit recording is started whichever tracker is connected, or when none is.
        // LiveCardioFragment then receives the workout and dayId from the view model and is placed
        // in the workout_details container.
        GoogleFitApi.startWorkoutRecording(requireActivity())
        addFragments(requireActivity() as BaseActivity<*>, LiveCardioFragment.newInstance(viewModel.getWorkout(), viewModel.dayId),
                R.id.workout_details, true, true, false, true, null, false)
    }

    private fun markAsComplete() {
        // Passes the CARDIO workout type value so the mark-complete screen knows which kind of
        // workout it is completing.
        addFragments(requireActivity() as BaseActivity<*>, WorkoutMarkCompleteFragment.newInstance(viewModel.getWorkout(), HomeDataUtils.WorkoutTypes.CARDIO.value),
                R.id.workout_details, true, true, false, true, null, false)
    }


    override fun onTabSelected(selectedTabPosition: Int) {
    }

    /**
     * Opens the connected-apps deep link and arms listeningTrackerConnection, so a later
     * FitnessEvent resumes the start flow.
     */
    override fun onWearableConnect() {
        DeepLinkNavigator.navigateToDeepLinkDestination(DeepLinkNavigator.getDeepLinkFor("connected-apps"), activity as BaseActivity<*>)
        listeningTrackerConnection = true
    }

    /**
     * The tracker chosen in the dialog is not used here; the same start path runs for all
     * trackers.
     */
    override fun onWorkoutStart(tracker: FitnessTracker?) {
        startCardioProgress()
    }
    /**
     * The stop, sync and tab-selection callbacks have no effect on this screen.
     */
    override fun onWorkoutStop(tracker: FitnessTracker?) {

    }

    override fun onFitbitSync() {
    }
}
