/*
 * Shows the end-of-workout summary screen: duration, calories and heart rate, a three-way
 * difficulty rating and a free-text review, over a gradient background chosen by workout type. The
 * live workout's own view model, taken from the parent fragment, supplies the figures, while the
 * activity-wide WorkoutDetailViewModel delivers synced tracker data and the signal that an edit
 * finished, which the observers turn into view updates. When the view is built, the screen fills
 * in placeholder values and may offer a wearable dialog; confirming that dialog pulls fitness data
 * for a padded time window. Done, share and edit each store the chosen rating and review text in
 * the live view model before leaving the screen.
 */
package com.seltafen.fitness.ui.workout.workoutsummary

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.utils.WorkoutFeedback
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.support.extension.toChronometerTimeString
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.views.EditTextBottomSheetDialogFragment
import com.seltafen.fitness.ui.workout.BaseWorkoutViewModel
import com.seltafen.fitness.ui.workout.LiveCardioViewModel
import com.seltafen.fitness.ui.workout.LiveWorkoutViewModel
import com.seltafen.fitness.ui.workout.WearableDialogFragment
import com.seltafen.fitness.ui.workout.socialshare.SocialShareInfo
import com.seltafen.fitness.ui.workout.workoutmarkcomplete.WorkoutMarkCompleteFragment
import com.seltafen.fitness.utils.startSocialShareActivity
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.AnalyticsUtils
import com.seltafen.repository.util.ConfigUtils
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Calendar
import java.util.Date

class WorkoutSummaryFragment : BaseFragment<LiveWorkoutViewModel>(), View.OnClickListener,
    EditTextBottomSheetDialogFragment.TextReceiver, WearableDialogFragment.OnInteractionListener {

    override fun getLayoutRes(): Int = R.layout.fragment_workout_summary

    override val viewModel: LiveWorkoutViewModel by inject()

    override fun statusBarColor(): Int {
        return R.color.black
    }

    /**
     * Obtained with Koin's sharedViewModel, so it is scoped to the host activity and shared with
     * the other fragments there; sync results and the edit-complete flag arrive through it.
     */
    val workoutDetailViewModel: WorkoutDetailViewModel by sharedViewModel()
    /**
     * Assigned only in viewInitialization, and only when arguments exist; every later read of
     * duration, calories or feedback goes through this instance.
     */
    lateinit var liveViewModel: BaseWorkoutViewModel
    private val appPreference: AppPreference by inject()
    /**
     * Holds a WorkoutFeedback ordinal rather than the enum; it starts at JUST_RIGHT and is changed
     * only by the three *Clicked methods.
     */
    private var feedBackSelected = WorkoutFeedback.JUST_RIGHT.ordinal
    lateinit var currentTime: Calendar

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        if (arguments != null) {
            // Uses the parent fragment as the ViewModel store, so this returns the same instance
            // the parent used during the live session, already holding its duration and stats. Any
            // WorkoutType string other than the WORKOUT value selects the cardio model.
            liveViewModel =
                if (requireArguments().getString("WorkoutType") == HomeDataUtils.WorkoutTypes.WORKOUT.value) {
                    ViewModelProviders.of(
                        requireParentFragment(),
                        LiveWorkoutViewModel.PrefViewModelFactory(
                            requireActivity().application,
                            appPreference
                        )
                    )
                        .get(LiveWorkoutViewModel::class.java)
                } else {
                    ViewModelProviders.of(
                        requireParentFragment(),
                        LiveCardioViewModel.PrefViewModelFactory(
                            requireActivity().application,
                            appPreference
                        )
                    )
                        .get(LiveCardioViewModel::class.java)
                }
        }
        // Order matters: liveViewModel must be assigned before setSummaryData reads its duration,
        // and setupListeners ends by selecting JUST_RIGHT, so the default rating is highlighted.
        setupViewModelObserver()
        setSummaryBackground()
        setSummaryData()
        setupListeners(view)

        requireView().findViewById<AppCompatTextView>(R.id.summaryHeading).text =
            getString(com.seltafen.fitness.ui.R.string.summary)
        requireView().findViewById<AppCompatTextView>(R.id.tvFeedbackText).text =
            getString(com.seltafen.fitness.ui.R.string.feedbackTitle)
    }

    private fun setupViewModelObserver() {
        // On success, calories and heart rate replace the placeholder text only when the tracker
        // returned them; a null field leaves the placeholder in place. An error shows its message,
        // or a generic fallback when the message is null.
        workoutDetailViewModel.mFitnessTrackerData.observe(viewLifecycleOwner, {
            if (it.isSuccessful()) {
                it.data()?.run {
                    this.calories?.run {
                        requireView().findViewById<AppCompatTextView>(R.id.tvCaloriesBurntValue).text =
                            this.toString()
                    }
                    // toInt is applied before display, so a fractional average such as 72.8 would
                    // appear as 72.
                    this.heartRateAvg?.toInt()?.run {
                        requireView().findViewById<AppCompatTextView>(R.id.tvHeartRateValue).text =
                            this@run.toString()
                    }
                }
            } else if (it.hasError) {
                showLongToast(
                    it.error()?.message ?: resources.getString(R.string.something_went_wrong_try_again)
                )
            }
        })

        // Fires after the mark-complete screen saves edited stats; only an explicit true refreshes
        // the views from liveViewModel.
        workoutDetailViewModel.isWorkoutStatsEditComplete.observe(viewLifecycleOwner, {
            if (it == true)
                setSummaryDataAfterEdit()
        })
    }

    private fun setupListeners(view: View) {
        view.findViewById<AppCompatImageView>(R.id.ivEasy).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.ivHard).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.ivJustRight).setOnClickListener(this)
        view.findViewById<AppCompatButton>(R.id.btn_share_a_story).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvReview).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.iv_edit).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tv_done).setOnClickListener(this)
        justRightClicked()
    }

    /**
     * Calories and heart rate start as the no_value placeholder until a sync or an edit supplies
     * real numbers.
     */
    private fun setSummaryData() {
        currentTime = Calendar.getInstance()
        requireView().findViewById<AppCompatTextView>(R.id.tvDurationValue).text =
            liveViewModel.duration.toChronometerTimeString()
        requireView().findViewById<AppCompatTextView>(R.id.tvCaloriesBurntValue).text =
            getString(R.string.no_value)
        requireView().findViewById<AppCompatTextView>(R.id.tvHeartRateValue).text =
            getString(R.string.no_value)
        requireView().findViewById<AppCompatTextView>(R.id.tvHeartRateText).text =
            getString(com.seltafen.fitness.ui.R.string.heartRate)
        // The sync link calls syncFitnessData directly, without going through the wearable dialog.
        requireView().findViewById<AppCompatTextView>(R.id.syncCalories).setOnClickListener {
            syncFitnessData()
        }
        showWearableDialog()
    }

    /**
     * Google Fit takes precedence over Fitbit when both are enabled and connected. When no tracker
     * is usable, or the dialog should not be shown, Google Fit workout recording is stopped
     * immediately; otherwise stopping is deferred to onWorkoutStop after the user responds.
     */
    private fun showWearableDialog() {
        if (workoutDetailViewModel.shouldShowWearableDialog()) {
            val googleFitConfigured =
                if (appPreference.isGoogleFitEnabled()) GoogleFitApi.checkGoogleFitStatus(
                    requireContext()
                ) else false
            val fitbitConfigured =
                if (appPreference.isFitbitEnabled()) FitBitApiManager.isAuthorized() else false

            val tracker = when {
                googleFitConfigured -> FitnessTracker.GOOGLE_FIT
                fitbitConfigured -> FitnessTracker.FITBIT
                else -> null
            }

            tracker?.run {
                WearableDialogFragment.newInstance(tracker, false)
                    .show(childFragmentManager, "javaClass")
            } ?: GoogleFitApi.stopWorkoutRecording(requireActivity())
        } else {
            GoogleFitApi.stopWorkoutRecording(requireActivity())
        }

    }

    /**
     * Rebuilds every summary field from liveViewModel, including the feedback type and notes that
     * openMarkCompleteFragment stored before navigating, so the user's rating and review survive
     * the round trip.
     */
    private fun setSummaryDataAfterEdit() {
        requireView().findViewById<AppCompatTextView>(R.id.tvDurationValue).text =
            liveViewModel.duration.toChronometerTimeString()
        val calories = liveViewModel.calories
        requireView().findViewById<AppCompatTextView>(R.id.tvCaloriesBurntValue).text =
            if (calories < 1) getString(R.string.no_value) else calories.toString()

        val minHeartRate = liveViewModel.minHeartRate
        val maxHeartRate = liveViewModel.maxHeartRate
        // The label switches to the min/max form only when both bounds are above one; otherwise it
        // keeps the plain heart-rate label set in setSummaryData.
        if (minHeartRate > 1 && maxHeartRate > 1) {
            requireView().findViewById<AppCompatTextView>(R.id.tvHeartRateText).text =
                getString(
                    com.seltafen.fitness.ui.R.string.fitness_bmp_min_max,
                    minHeartRate.toString(),
                    maxHeartRate.toString()
                )
        }

        val avgHeartRate = liveViewModel.avgHeartRate
        requireView().findViewById<AppCompatTextView>(R.id.tvHeartRateValue).text =
            if(avgHeartRate < 1) getString(R.string.no_value) else avgHeartRate.toString()

        val workoutFeedBackType = liveViewModel.workoutFeedBackType
        // Re-applies the stored rating through the click handlers so that the highlight and
        // feedBackSelected stay in step; an ordinal matching none of the three leaves the current
        // selection unchanged.
        if (workoutFeedBackType == WorkoutFeedback.EASY.ordinal) {
            easyClicked()
        } else if (workoutFeedBackType == WorkoutFeedback.JUST_RIGHT.ordinal) {
            justRightClicked()
        } else if (workoutFeedBackType == WorkoutFeedback.HARD.ordinal) {
            hardClicked()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvReview).text =
            liveViewModel.workoutFeedBackReviewNotes
    }

    private fun setSummaryBackground() {
        // This checks for CARDIO, whereas viewInitialization checks for WORKOUT, so a type string
        // equal to neither gets the cardio view model but the workout colours.
        val colors = if (requireArguments().getString("WorkoutType") ==
            HomeDataUtils.WorkoutTypes.CARDIO.value
        ) {
            ConfigUtils.getCardioColors()
        } else {
            ConfigUtils.getWorkoutColors()
        }

        val gd = GradientDrawable(GradientDrawable.Orientation.TR_BL, colors)
        gd.gradientType = GradientDrawable.LINEAR_GRADIENT
        gd.shape = GradientDrawable.RECTANGLE
        requireView().findViewById<View>(R.id.bg_summary_view).background = gd
    }

    override fun onClick(v: View?) {
        // The first four cases compare against ids looked up from the current view, while the rest
        // compare against resource constants directly.
        when (v?.id) {
            view?.findViewById<AppCompatImageView>(R.id.ivEasy)?.id -> {
                easyClicked()
            }
            view?.findViewById<AppCompatImageView>(R.id.ivHard)?.id -> {
                hardClicked()
            }
            view?.findViewById<AppCompatImageView>(R.id.ivJustRight)?.id -> {
                justRightClicked()
            }

            view?.findViewById<AppCompatTextView>(R.id.tvReview)?.id -> {
                openBottomSheetEditTextDialog()
            }

            com.phytgurl.app.R.id.iv_edit -> {
                openMarkCompleteFragment()
            }

            com.phytgurl.app.R.id.tv_done -> {
                // The review is saved before finish so the view model receives it while this
                // fragment's views are still readable.
                submitReview()
                requireActivity().finish()
            }

            com.phytgurl.app.R.id.btn_share_a_story -> {
                AnalyticsUtils.logEvent(
                    "share_progress_started", hashMapOf(
                        "plan_day" to AnalyticsUtils.getPlanDayDiff().toString(),
                        "source" to "wo_summary",
                        "workout_id" to AnalyticsUtils.getWorkoutId(),
                    )
                )
                // The share screen is launched first and the review is saved afterwards; both rely
                // on the same rating and text that are on screen at that moment.
                navigateToSocialShareActivity()
                submitReview()
            }
        }
    }

    private fun submitReview() {
        // A null review text becomes an empty string, so updateFeedback always receives a non-null
        // note.
        val text = requireView().findViewById<AppCompatTextView>(R.id.tvReview).text ?: ""
        liveViewModel.updateFeedback(feedBackSelected, text.toString())
    }

    private fun openMarkCompleteFragment() {
        // The rating and notes are written to the view model before navigating, because
        // setSummaryDataAfterEdit reads them back when the edit completes.
        liveViewModel.updateFeedBackType(feedBackSelected)
        liveViewModel.updateFeedBackReviewNotes(
            (requireView().findViewById<AppCompatTextView>(R.id.tvReview).text ?: "").toString()
        )
        val workoutType = requireArguments().getString("WorkoutType")
        val workoutData = requireArguments().getParcelable<Workout>("workoutData")
        // If either the workout or its type is missing from the arguments, the tap does nothing.
        if (workoutData != null && workoutType != null) {
            addFragments(
                requireActivity() as BaseActivity<*>,
                WorkoutMarkCompleteFragment.newInstance(workoutData, workoutType, true),
                R.id.workout_details,
                true,
                true,
                false,
                true
            )
        }
    }

    /**
     * Share values are read back from the displayed text rather than from the view model, so they
     * reflect whatever sync or edit last wrote there. A placeholder becomes 0, and "250" becomes
     * 250.
     */
    private fun navigateToSocialShareActivity() {
        val time = requireView().findViewById<AppCompatTextView>(R.id.tvDurationValue).text.toString()
        val calories = requireView().findViewById<AppCompatTextView>(R.id.tvCaloriesBurntValue).text.toString()
        val heartRate = requireView().findViewById<AppCompatTextView>(R.id.tvHeartRateValue).text.toString()
        val socialShareInfo = SocialShareInfo(
            liveViewModel.workout?.nameLocalized ?: "",
            TrainerRepository.getTrainer()?.trainer?.profile?.name ?: "",
            time,
            if (calories == getString(R.string.no_value)) 0 else calories.toInt(),
            if (heartRate == getString(R.string.no_value)) 0 else heartRate.toInt()
        )

        requireActivity().startSocialShareActivity(socialShareInfo)
    }

    /**
     * easyClicked, justRightClicked and hardClicked together keep exactly one option highlighted:
     * each sets its own ordinal, gives its icon the selected drawable and a black label, and
     * resets the other two to a transparent background with steel text. Adding an option means
     * updating all of them.
     */
    private fun easyClicked() {
        feedBackSelected = WorkoutFeedback.EASY.ordinal
        requireView().findViewById<AppCompatImageView>(R.id.ivEasy).background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.easy_btn_click)
        requireView().findViewById<AppCompatTextView>(R.id.tvEasy)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))

        requireView().findViewById<AppCompatImageView>(R.id.ivJustRight).background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.transparent_background)
        requireView().findViewById<AppCompatTextView>(R.id.tvJustRight)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.steel_color))

        requireView().findViewById<AppCompatImageView>(R.id.ivHard).background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.transparent_background)
        requireView().findViewById<AppCompatTextView>(R.id.tvHard)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.steel_color))
    }

    private fun justRightClicked() {
        feedBackSelected = WorkoutFeedback.JUST_RIGHT.ordinal
        requireView().findViewById<AppCompatImageView>(R.id.ivJustRight).background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.just_right_btn_click)
        requireView().findViewById<AppCompatTextView>(R.id.tvJustRight)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))

        requireView().findViewById<AppCompatImageView>(R.id.ivEasy).background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.transparent_background)
        requireView().findViewById<AppCompatTextView>(R.id.tvEasy)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.steel_color))

        requireView().findViewById<AppCompatImageView>(R.id.ivHard).background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.transparent_background)
        requireView().findViewById<AppCompatTextView>(R.id.tvHard)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.steel_color))
    }

    private fun hardClicked() {
        feedBackSelected = WorkoutFeedback.HARD.ordinal
        requireView().findViewById<AppCompatImageView>(R.id.ivHard).background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.hard_btn_click)
        requireView().findViewById<AppCompatTextView>(R.id.tvHard)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))

        requireView().findViewById<AppCompatImageView>(R.id.ivEasy).background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.transparent_background)
        requireView().findViewById<AppCompatTextView>(R.id.tvEasy)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.steel_color))

        requireView().findViewById<AppCompatImageView>(R.id.ivJustRight).background =
            ContextCompat.getDrawable(requireActivity(), R.drawable.transparent_background)
        requireView().findViewById<AppCompatTextView>(R.id.tvJustRight)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.steel_color))
    }

    /**
     * The workout start comes from the day-wise repository copy, falling back to the current time
     * when no start time is stored.
     */
    private fun syncFitnessData(showTaskStatus: Boolean = true) {
        val startTime = Calendar.getInstance()
        val firestoreTimeStamp = Date()
        val workoutStartTime = WorkoutDayWiseRepository.localCopy?.dayWise?.start_time?.toDate()
            ?: firestoreTimeStamp

        // Query a range padded by five minutes on each side of the workout
        startTime.time = workoutStartTime
        // Example: a 10:00:00 start with a 1800-second duration gives a start of 09:55:00, and an
        // end of 09:55:00 plus 2100 seconds, which is 10:30:00, five minutes past the workout.
        startTime.add(Calendar.SECOND, -5 * 60)

        val endTime = Calendar.getInstance()
        endTime.time = startTime.time
        // The end is offset from the already-padded start, so the added five minutes cover only
        // the trailing margin; the leading margin is included through startTime.
        endTime.add(Calendar.SECOND, liveViewModel.duration + 5 * 60)

        // Google Fit is tried before Fitbit, and the Fitbit request receives only the start and
        // duration, not the end time. With neither connected, a toast is shown and nothing is
        // requested.
        if (GoogleFitApi.checkGoogleFitStatus(requireContext())) {
            workoutDetailViewModel.getFitnessDataViaGoogleFit(
                liveViewModel.duration,
                startTime,
                endTime
            )
        } else if (FitBitApiManager.isAuthorized()) {
            workoutDetailViewModel.getFitnessDataViaFitBit(liveViewModel.duration, startTime)
        } else {
            showLongToast(getString(R.string.woSyncNotAvailable))
        }
    }

    private fun openBottomSheetEditTextDialog() {
        val editTextFragment = EditTextBottomSheetDialogFragment.newInstance(
            (requireView().findViewById<AppCompatTextView>(R.id.tvReview).text ?: "").toString()
        )
        // This fragment is registered as the receiver, so text confirmed in the sheet comes back
        // through onTextReceived into tvReview.
        editTextFragment.addTextWatcher(this)
        editTextFragment.show(
            requireActivity().supportFragmentManager,
            "EditTextBottomSheetDialogFragment"
        )
    }

    override fun onTextReceived(text: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tvReview).text = text
    }

    companion object {
        /**
         * The argument keys "WorkoutType" and "workoutData" are read back elsewhere in this class
         * using the same literal strings, so renaming a key here means renaming it at each read
         * site as well.
         */
        fun newInstance(
            workout: Workout,
            timeTaken: Int,
            type: String
        ): WorkoutSummaryFragment {
            val fragment = WorkoutSummaryFragment()
            val bundle = Bundle()
            bundle.putInt("duration", timeTaken)
            bundle.putString("WorkoutType", type)
            bundle.putParcelable("workoutData", workout)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onWearableConnect() {
    }

    override fun onWorkoutStart(tracker: FitnessTracker?) {
    }

    /**
     * Only Google Fit needs an explicit recording stop; for any tracker, including null, the
     * fitness data is then synced so the summary can pick up the results.
     */
    override fun onWorkoutStop(tracker: FitnessTracker?) {
        tracker?.run {
            when (tracker) {
                FitnessTracker.GOOGLE_FIT -> {
                    GoogleFitApi.stopWorkoutRecording(requireActivity())
                }
                else -> {}
            }
        }
        syncFitnessData()
    }

    /**
     * Opens the Fitbit app only when a launch intent exists and resolves to an activity;
     * otherwise, or when the fragment is detached, the call does nothing.
     */
    override fun onFitbitSync() {
        activity?.let {
            val intent: Intent? =
                it.packageManager.getLaunchIntentForPackage("com.fitbit.FitbitMobile")
            if (intent != null && it.packageManager.resolveActivity(intent, 0) != null) {
                startActivity(intent)
            }
        }
    }
}
