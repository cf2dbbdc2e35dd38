/*
 * Renders one plan day of the home pager as a vertical list of cards and turns card taps into
 * screens for nutrition, water, live sessions, workouts and fitness trackers. Arguments from
 * newInstance are read before setupView. setupView then either wires the adapter, the LiveData
 * observers and the first getData request, or shows a placeholder for pages past the pager's show
 * cutoff. Card lists arrive through homeLiveData into HomeCardAdapter, and each full data change
 * triggers a tracker sync for the first activities card. The day's dot list goes to the
 * activity-scoped shared view model under this page's index.
 */
package com.seltafen.fitness.ui.home.cardView

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.home.cell.homeActivity.ActivitiesCell
import com.seltafen.fitness.modules.home.cell.homeActivity.NutritionCell
import com.seltafen.fitness.modules.home.cell.homeActivity.SessionHomeCell
import com.seltafen.fitness.modules.home.cell.homeActivity.WO_REDIRECTION
import com.seltafen.fitness.modules.home.cell.homeActivity.WaterCell
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.fitness.modules.home.view.AbstractHomeFragment
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.nutrition.activities.NutritionDayActivity
import com.seltafen.fitness.support.common.BaseEventClass
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.common.HomeTabEvent
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.ui.FitbitResultActivity
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.data.FitnessEvent
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.home.WorkoutListActivity
import com.seltafen.fitness.ui.home.cardView.adapter.HomeCardAdapter
import com.seltafen.fitness.ui.home.cardView.adapter.delegate.OnWorkoutDelegateClickListener
import com.seltafen.fitness.ui.livesession.LiveSessionActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.onboarding.RC_ON_BOARDING
import com.seltafen.fitness.ui.popup.AppTrackerPopup
import com.seltafen.fitness.ui.waterdetail.WaterDetailActivity
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.WoMainButtonType
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.AnalyticsUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.io.Serializable
import java.util.Calendar

/**
 * Same key that newInstance and getBundleArguments write and read literally for the show-data
 * flag.
 */
const val PLAN_DETAILS_SHOW = "show_plan_details"

const val ASPECT_NUTRITION_CARD_FOR_CACL_CALS = 1f
const val ASPECT_NUTRITION_CARD_FOR_EXLORE_MEALS = 1.1f
const val ASPECT_WORKOUT_CARD = 0.85f
const val ASPECT_LISS_CARD = 1.25f
const val ASPECT_HITT_CARD = 1.25f
const val ASPECT_NUTRITION_CARD = 1.33f
const val ASPECT_WATER_CARD = 3.0f
const val ASPECT_PROGRESSION_CARD = 3f
const val ASPECT_REST_CARD = 3f
const val ASPECT_REST_CARD_REDIRECTION = 1.7f
const val ASPECT_LIVE_SESSION_CARD = 2.0f

class HomeFragment : AbstractHomeFragment(), FragmentNavigation, HomeCardAdapter.CellListener,
    View.OnClickListener, OnWorkoutDelegateClickListener {


    /**
     * Created in setAdapter only when the plan is available, so it stays null on placeholder pages
     * and every use goes through a safe call.
     */
    private var adapter: HomeCardAdapter? = null
    private val sharedViewModel: HomeActivityViewModel by sharedViewModel()
    /**
     * Day position within the plan, equal to the pager position; also the key used for
     * setDotsList.
     */
    private var index: Int = 0
    private var weekId: String = ""
    /**
     * False for pages past the pager's show cutoff; it selects the placeholder branch in
     * setupView.
     */
    private var planAvailable: Boolean = true
    /**
     * Screen width in pixels, passed to getData on the first load and on retry.
     */
    var width = 0
    private val appPreference: AppPreference by inject()

    companion object {
        // Arguments are bundled so they survive fragment recreation; getBundleArguments reads them
        // back with the defaults 0, an empty string and true.
        fun newInstance(
            weekId: String,
            index: Int,
            shouldShowData: Boolean = true
        ): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            bundle.putString("weekId", weekId)
            bundle.putBoolean("show_plan_details", shouldShowData)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_home
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Must run before setupView, which branches on planAvailable and weekId.
        getBundleArguments()
        (requireActivity() as HomeActivity).showBottomNavigation()
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        getScreenWidth()
        width = metrics.widthPixels
        // The progress bar stays up until homeLiveData emits, whatever the result.
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        setupView()
    }

    override fun onResume() {
        super.onResume()
        checkTrackerRefreshRequired()
    }

    private fun setupView() {
        if (planAvailable) {
            // The adapter is created before the observers, so the first homeLiveData emission has
            // an adapter to fill.
            setAdapter()
            setLiveDataListeners()
            setupViewForPlan()
        } else {
            val view = requireView().findViewById<View>(R.id.include_plan_not_available)
            view.visibility = View.VISIBLE
            // When the trainer overrides the app logo, the splash logo is shown tinted dark grey.
            // Otherwise the placeholder image is shown with any earlier tint removed.
            if (TrainerRepository.getTrainer()?.overrideAppLogo() == true) {
                view.findViewById<AppCompatImageView>(R.id.iv_error)
                    .setImageResource(com.seltafen.fitness.ui.R.drawable.ic_splash_logo)
                view.findViewById<AppCompatImageView>(R.id.iv_error).setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        com.seltafen.fitness.ui.R.color.fd_dark_grey
                    ), PorterDuff.Mode.SRC_IN
                );
            } else {
                view.findViewById<AppCompatImageView>(R.id.iv_error)
                    .setImageResource(R.drawable.ic_no_plan_placeholder)
                view.findViewById<AppCompatImageView>(R.id.iv_error).clearColorFilter()
            }

            view.findViewById<AppCompatTextView>(R.id.tv_title).text =
                activity?.let {
                    it.keyToString(
                        "planPerDayNotAssigned", R.string.title_plan_not_available
                    )
                }
            view.findViewById<AppCompatTextView>(R.id.tv_subtitle).text =
                activity?.let {
                    it.keyToString(
                        "planPerDayNotAssignedSubtitle", R.string.title_plan_not_available_details
                    )
                }
        }
    }

    private fun setupViewForPlan() {
        // An empty week id hides the list and sends no request.
        if (weekId.isNotEmpty()) {
            viewModel.getData(weekId, index, width)
            requireView().findViewById<RecyclerView>(R.id.rv_home).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_home).visibility = View.GONE
        }
    }

    override fun getBundleArguments() {
        arguments?.let {
            index = it.getInt("index", 0)
            weekId = it.getString("weekId", "")
            planAvailable = it.getBoolean("show_plan_details", true)
        }
    }

    private fun setLiveDataListeners() {


        viewModel.homeLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // A failed result, or a success without data, hides the list without clearing the
            // adapter.
            if (it.isSuccessful() && it.data() != null) {
                requireView().findViewById<RecyclerView>(R.id.rv_home).visibility =
                    View.VISIBLE
                adapter?.setData(it.data()!!.toMutableList())
            } else {
                requireView().findViewById<RecyclerView>(R.id.rv_home).visibility =
                    View.GONE
            }
        })
        // The empty observer only keeps bmrLiveData active for the view's lifetime.
        viewModel.bmrLiveData.observe(viewLifecycleOwner, Observer { })
        viewModel.dotsListLiveData.observe(viewLifecycleOwner, Observer {
            sharedViewModel.setDotsList(index, it.toMutableList())
        })

        // The local index shadows the field. Here it is the adapter position of the first
        // ActivitiesCell, notified with the event content as payload.
        viewModel.mActivityData.observe(viewLifecycleOwner, EventObserver {
            if (it != null) {
                val index = adapter?.getItems()
                    ?.indexOfFirst { cell -> cell is ActivitiesCell }
                index?.let { position ->
                    adapter?.notifyItemChanged(position, it)
                }
            }
        })
    }

    fun setAdapter() {
        adapter = HomeCardAdapter(this, this)
        requireView().findViewById<RecyclerView>(R.id.rv_home).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_home).adapter = adapter
        // onChanged fires on full data changes, so each new card list triggers loadActivityData
        // for its first ActivitiesCell, if there is one.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                val list = adapter?.getItems()?.filterIsInstance<ActivitiesCell>()
                if (list.isNullOrEmpty().not()) {
                    list?.getOrNull(0)?.let { loadActivityData(it) }
                }
            }
        })
    }


    override fun openOnBoardingClick() {
        AnalyticsUtils.logEvent("onboarding_started")
        HubSpotManager.logHubSpotEvent("client_onboarding_started")
        // The result comes back through onActivityResult under RC_ON_BOARDING.
        startActivityForResult(
            Intent(activity, OnBoardingActivity::class.java),
            RC_ON_BOARDING
        )
    }

    /**
     * Acts only when hosted by HomeActivity, which is passed as the navigation context.
     */
    override fun exploreMealPlanClick() {
        (activity as? HomeActivity)?.apply {
            DeepLinkNavigator.navigateToDeepLinkDestination(
                DeepLinkNavigator.getDeepLinkFor("explore/nutrition"), this
            )
        }
    }

    override fun onCellClick(cell: Cell) {
        // Nutrition, water, activities and session cells each open their own target; other cell
        // types do nothing here.
        if (cell is NutritionCell) {
            activity?.let {
                getActivity()?.apply {
                    val intent = Intent(it, NutritionDayActivity::class.java)
                    // The day identifiers come from the view model's state for this page; only the
                    // nutrition id is taken from the cell.
                    intent.putExtra("dayIndex", viewModel.dayIndex)
                    intent.putExtra(
                        "weekDocReference",
                        viewModel.weekDocReference?.path
                    )
                    intent.putExtra("dayId", viewModel.dayId)
                    intent.putExtra(
                        "nutritionId",
                        cell.meals?.meals?.id
                    )
                    intent.putExtra(
                        "selectedDate",
                        viewModel.dayDate
                    )
                    startActivity(intent)
                }
                activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
            }
        } else if (cell is WaterCell) {
            activity?.let {
                val intent = Intent(it, WaterDetailActivity()::class.java)
                intent.putExtra(
                    "selectedDate",
                    viewModel.selectedDate
                )
                intent.putExtra(
                    "weekId",
                    weekId
                )
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
            }
        } else if (cell is ActivitiesCell) {
            // Pages added through HomePagerFragment's child FragmentManager have it as parent.
            // Without a parent fragment the tap is ignored.
            parentFragment?.let { parent -> showFitnessApiChoiceDialog(parent) }
        } else if (cell is SessionHomeCell) {
            startActivity(
                Intent(requireActivity(), LiveSessionActivity::class.java).putExtra(
                    "booking_available", true
                )
                    .putExtra("booking_id", cell.bookingId)
            )
            // Checks, after opening the session screen, whether the tapped session has already
            // ended.
            validateLiveSessionTile(cell)
        }
    }

    /**
     * The end time is the start plus the duration in minutes. A session at 10:00 lasting 45
     * minutes ends at 10:45, so a check at 10:50 rebuilds the home layout list and an earlier
     * check leaves it alone.
     */
    private fun validateLiveSessionTile(sessionHomeCell: SessionHomeCell) {
        val instance = Calendar.getInstance()
        instance.time = sessionHomeCell.date.toDate()
        with(CalendarExtension) {
            instance.addField(Calendar.MINUTE, sessionHomeCell.duration)
        }
        if (Calendar.getInstance().after(instance)) {
            viewModel.createHomeLayoutList()
        }

    }

    /**
     * The parameter is the parent fragment, whose activity handles the Google Fit connection. Each
     * option is given its preference flag, and cancel does nothing.
     */
    private fun showFitnessApiChoiceDialog(it: Fragment) {
        AppTrackerPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.connectWearableAlertTitle))
            .setMessage(
                getString(
                    com.seltafen.fitness.ui.R.string.connectWearableAlertDesc
                )
            )
            .isCancellable()
            .setGoogleFitListener(appPreference.isGoogleFitEnabled()) {
                (it.activity as? HomeActivity)?.connectGoogleFit()
            }
            .setFitbitListener(appPreference.isFitbitEnabled()) {
                // FitbitResultActivity is started before the browser authorization flow begins.
                startActivity(
                    Intent(
                        requireActivity(),
                        FitbitResultActivity::class.java
                    ).putExtra("feedback", true)
                )
                FitBitApiManager.startAuthorizationFlowInBrowser(it.requireActivity())
            }
            .setEndActionText(
                getString(com.seltafen.fitness.ui.R.string.cancel)
            ) { }
            .show(childFragmentManager)

    }


    override fun loadActivityData(cell: Cell) {
        // Only an ActivitiesCell with a tracker set triggers a sync. Fitbit and Google Fit go to
        // separate view model calls, and any other tracker does nothing.
        if (cell is ActivitiesCell) {
            val tracker = cell.tracker
            tracker?.let {
                Log.e("Activity", "loadActivityData: $tracker ${viewModel.selectedDate}")
                if (it == FitnessTracker.FITBIT) {
                    viewModel.getFitBitHomeData(cell)
                }
                if (it == FitnessTracker.GOOGLE_FIT) {
                    viewModel.syncGoogleFitData(cell)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Retry repeats the first request with the same week id, index and width.
            R.id.btn_retry -> viewModel.getData(weekId, index, width)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RC_ON_BOARDING must match the request code used when starting onboarding, otherwise the
        // onboarding result is never checked.
        if (requestCode == RC_ON_BOARDING) {
            checkOnBoardingStatusResult()
        }
    }

    private fun checkOnBoardingStatusResult() {
        // A refresh needs the trainer's macros feature, a trainer BMR, finished onboarding and a
        // stored onboarding response map. If any of these is missing, nothing happens.
        var isPlanRefreshNeeded =
            TrainerRepository.getTrainer()?.trainer?.features?.macros == true && TrainerRepository.getTrainer()?.trainer?.bmr != null
        isPlanRefreshNeeded = isPlanRefreshNeeded && UserRepository.getCurrentUser()?.user?.isOnboardingComplete == true
        var onboardingData = UserRepository.getCurrentUser()?.user?.onboardingResponseMap
        if (isPlanRefreshNeeded && onboardingData != null) {
            viewModel.createHomeLayoutList()
        }
    }

    private fun checkTrackerRefreshRequired() {
        // With no recorded refresh time, nothing is reloaded on resume.
        if (viewModel.mLastTrackerRefreshTime != null) {
            val currentCal = Calendar.getInstance()
            val lastRefreshCal = Calendar.getInstance()
            lastRefreshCal.time = viewModel.mLastTrackerRefreshTime!!.time
            // minutesLeft holds the minutes elapsed since the last refresh. With the config limit
            // unset it defaults to 60, so 70 elapsed minutes sync the first activities card and 59
            // do not.
            val minutesLeft = (currentCal.timeInMillis - lastRefreshCal.timeInMillis) / (60 * 1000)
            val minutesLimit = ConfigRepository.getAppConfig()?.getFitnessTrackerInfo()?.periodic_sync_minutes
            if (minutesLeft >= (minutesLimit?:60)) {
                val list = adapter?.getItems()?.filterIsInstance<ActivitiesCell>()
                list?.getOrNull(0)?.let { loadActivityData(it) }
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus. A FitnessEvent rebuilds the layout and updates the
     * profile's wearables; a HomeTabEvent re-checks whether the first session tile has ended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveFitnessEvent(event: BaseEventClass) {
        if (event is FitnessEvent) {
            viewModel.createHomeLayoutList()
            viewModel.updateProfileWearables(event.tracker)
        }
        if (event is HomeTabEvent) {
            val sessionList = adapter?.getItems()?.filterIsInstance<SessionHomeCell>()
            if (sessionList.isNullOrEmpty().not()) {
                sessionList?.get(0)?.let { session -> validateLiveSessionTile(session) }
            }
        }
    }

    override fun onWorkoutSelected(workoutModel: WorkoutModel) {
        // workoutSource is added only when present, so otherwise the detail screen finds it
        // missing rather than empty.
        startActivity(
            Intent(requireActivity(), WorkoutDetailActivity::class.java)
                .putExtra("workoutData", workoutModel.workout as Parcelable)
                .putExtra("selectedDate", viewModel.selectedDate)
                .putExtra("dayId", viewModel.dayId)
                .putExtra("workoutId", workoutModel.workout?.id)
                .putExtra("workout_type", workoutModel.workout?.type)
                .apply {
                    workoutModel.workout?.source?.let {
                        putExtra(
                            "workoutSource", it
                        )
                    }
                }
        )
        activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    // Opens the workout list with the main workout followed by its alternatives
    override fun onViewMore(cell: WorkoutCell) {
        // A main workout with two alternatives gives three cells. With a TILE button and an alt
        // name, the main one is removed and two remain.
        val workouts = ArrayList<WorkoutCell>().apply {
            add(WorkoutCell(cell.workout))
            cell.altWorkouts?.forEach {
                add(WorkoutCell(it))
            }
        }

        // For a TILE button the main workout is dropped when it has an alt name or is a single video
        val skipRemove =
            cell.workout.workout?.altNameLocalized == null && cell.workout.workout?.isSingleVideo != true
        if (skipRemove.not()) {
            if (cell.woMainButtonType == WoMainButtonType.TILE) {
                workouts.removeAt(0)
            }
        }

        // No workoutSource is sent, so WorkoutListActivity falls back to an empty string for it.
        startActivity(
            Intent(requireActivity(), WorkoutListActivity::class.java)
                .putExtra("key_workout_cells", workouts as Serializable)
                .putExtra("selectedDate", viewModel.selectedDate)
                .putExtra("dayId", viewModel.dayId)
                .putExtra("bundleTitle", viewModel.titleString)
        )
        activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)

    }

    override fun onWorkoutRedirect(redirection: WO_REDIRECTION) {
        // The redirection argument is not read; every redirect makes the same shared view model
        // call.
        sharedViewModel.checkForProgramSelector(false, true)
    }
}
