/*
 * Lets the user record a finished workout: date, start time, duration, calories, minimum, maximum
 * and average heart rate, an easy, just-right or hard rating, and notes. On save the values go to
 * a fragment-scoped MarkCompleteViewModel and the screen pops back. Fields can be prefilled by
 * setDayWise, which the workout-summary flow feeds from stored progress, or by fitness-tracker
 * data observed on the activity-shared WorkoutDetailViewModel. The chosen start time lives in
 * WorkoutDayWiseRepository.localCopy, which the date picker, time picker and tracker sync all read
 * and write. onDestroyView clears that copy except in the summary flow.
 */
package com.seltafen.fitness.ui.workout.workoutmarkcomplete

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.utils.WorkoutFeedback
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.extension.stringText
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.wheelview.WheelViewDialog
import com.seltafen.fitness.ui.workout.MarkCompleteViewModel
import com.seltafen.repository.components.BaseAggregateWrap
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutSource
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.Timestamp

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Also serves as the duration wheel's listener: openDurationDialog registers this fragment, and
 * onItemSelected receives the chosen index.
 */
class WorkoutMarkCompleteFragment : BaseFragment<MarkCompleteViewModel>(), WheelViewDialog.IWheelItemSelect {

    /**
     * Created per fragment in viewInitialization, not shared. It must exist before
     * setupViewModelObserver runs and before save is tapped, or the lateinit access throws.
     */
    lateinit var markCompleteViewModel: MarkCompleteViewModel
    /**
     * The date, start-time, duration and feedback views below are assigned only in setUpView. Any
     * method touching them must run after it.
     */
    private lateinit var workoutDateKey: AppCompatTextView
    private lateinit var workoutDateValue: AppCompatEditText
    private lateinit var workoutStartTimeKey: AppCompatTextView
    private lateinit var workoutStartTimeValue: AppCompatEditText
    private lateinit var workoutDurationKey: AppCompatTextView
    private lateinit var workoutDurationValue: AppCompatTextView
    private lateinit var workoutFeedbackEasy: AppCompatTextView
    private lateinit var workoutFeedbackRight: AppCompatTextView
    private lateinit var workoutFeedbackHard: AppCompatTextView
    /**
     * Holds the ordinal of the selected WorkoutFeedback and is passed as-is to
     * markWorkoutComplete. It starts at 0 until a feedback option is tapped or prefilled.
     */
    protected var feedBackSelected: Int = 0
    /**
     * Workout length in seconds. It stays null until setDayWise or the duration wheel sets it;
     * save sends 0 for null and the tracker sync treats null as 0.
     */
    protected var workoutDuration: Int? = null
    /**
     * Set only by setDayWiseForWorkoutSummaryFlow. It decides whether save raises
     * isWorkoutStatsEditComplete and whether onDestroyView keeps
     * WorkoutDayWiseRepository.localCopy.
     */
    private var isFromWorkoutSummaryFlow = false

    /**
     * Koin's sharedViewModel scopes this to the host activity, so it is a different instance from
     * markCompleteViewModel even though both have the same type.
     */
    override val viewModel: MarkCompleteViewModel by sharedViewModel()
    val workoutDetailViewModel: WorkoutDetailViewModel by sharedViewModel()

    /**
     * A 12-hour clock with an AM/PM marker. The time picker and setDayWise both use it, so the
     * start-time field reads the same whichever one filled it.
     */
    private val timeFormat = "hh:mm a"

    val appPreference: AppPreference by inject()

    companion object {
        const val FROM_WORKOUT_SUMMARY_FLOW = "workout_summary_flow"
        // The bundle keys written here are read back by setupViewModelObserver, setClickListener
        // and markWorkoutAsComplete, so a renamed key must change in all of them.
        fun newInstance(
            workout: Workout,
            workoutType: String,
            isFromWorkoutSummaryFlow: Boolean = false
        ): WorkoutMarkCompleteFragment {
            val rateWorkoutFragment = WorkoutMarkCompleteFragment()
            val bundle = Bundle()
            bundle.putParcelable("workoutData", workout)
            bundle.putString("WorkoutType", workoutType)
            bundle.putBoolean(FROM_WORKOUT_SUMMARY_FLOW, isFromWorkoutSummaryFlow)
            rateWorkoutFragment.arguments = bundle
            return rateWorkoutFragment
        }
    }

    /**
     * The order matters. The views are looked up first because setViewValue and setClickListener
     * use the lateinit fields. The view model is created before the observers that use it. The
     * summary prefill runs last, so the values it writes land on fully set-up views.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setUpView()
        setViewValue()
        setClickListener()
        markCompleteViewModel = ViewModelProviders.of(
            this, MarkCompleteViewModel.PrefViewModelFactory(
                requireActivity().application,
                appPreference
            )
        ).get(MarkCompleteViewModel::class.java)

        setupViewModelObserver()
        setDayWiseForWorkoutSummaryFlow()

    }

    /**
     * The day mediator gets a no-op observer only so it stays active for this view's lifetime. The
     * aggregate observer is registered before setUp is handed the workout and the day id. Without
     * workout arguments none of this is wired, but tracker data is still observed.
     */
    private fun setupViewModelObserver() {
        val workoutData = requireArguments().getParcelable<Workout>("workoutData")
        workoutData?.let {
            markCompleteViewModel.dayMediatorLiveData.observe(
                viewLifecycleOwner,
                MarkCompleteDayNoOpObserver
            )
            markCompleteViewModel.workoutAggregateObserver()
                .observe(viewLifecycleOwner, MarkCompleteAggregateObserver(it, this))
            markCompleteViewModel.setUp(it, workoutDetailViewModel.dayId)
        }

        // Only non-null tracker values overwrite their fields, so a sync that returns calories but
        // no heart rate keeps whatever heart rate was typed. A failed result shows the error
        // message, or a generic one if there is none.
        workoutDetailViewModel.mFitnessTrackerData.observe(viewLifecycleOwner, Observer {
            if (it.isSuccessful) {
                it.data()?.let { fitnessData ->
                    fitnessData.calories?.apply {
                        requireView().findViewById<View>(R.id.layout_calories)
                            .findViewById<AppCompatEditText>(R.id.tvKeyValue).setText(this.toString())
                    }
                    fitnessData.heartRateMin?.apply {
                        requireView().findViewById<View>(R.id.layout_min_hr)
                            .findViewById<AppCompatEditText>(R.id.tvKeyValue).setText(this.toString())
                    }
                    fitnessData.heartRateMax?.apply {
                        requireView().findViewById<View>(R.id.layout_max_hr)
                            .findViewById<AppCompatEditText>(R.id.tvKeyValue).setText(this.toString())
                    }
                    fitnessData.heartRateAvg?.apply {
                        requireView().findViewById<View>(R.id.layout_avg_hr)
                            .findViewById<AppCompatEditText>(R.id.tvKeyValue).setText(this.toString())
                    }
                }
            } else if (it.hasError) {
                showLongToast(it.error()?.message ?: resources.getString(R.string.something_went_wrong_try_again))
            }
        })
    }

    /**
     * Each row layout reuses the same child ids (tvKeyName, tvKeyValue, tvKeyNotation), so every
     * lookup first finds the row container and then the child inside it.
     */
    private fun setUpView() {
        workoutDateKey = requireView().findViewById<View>(R.id.layout_date)
            .findViewById(com.phytgurl.app.R.id.tvKeyName)
        workoutDateValue = requireView().findViewById<View>(R.id.layout_date)
            .findViewById(com.phytgurl.app.R.id.tvKeyValue)
        workoutStartTimeKey = requireView().findViewById<View>(R.id.layout_start_time)
            .findViewById(com.phytgurl.app.R.id.tvKeyName)
        workoutStartTimeValue = requireView().findViewById<View>(R.id.layout_start_time)
            .findViewById(com.phytgurl.app.R.id.tvKeyValue)
        workoutDurationKey = requireView().findViewById<View>(R.id.layout_duration)
            .findViewById(com.phytgurl.app.R.id.tvKeyName)
        workoutDurationValue = requireView().findViewById<View>(R.id.layout_duration)
            .findViewById(com.phytgurl.app.R.id.tvKeyValue)
        workoutFeedbackEasy = requireView().findViewById<View>(R.id.layout_feedback_easy)
            .findViewById(com.phytgurl.app.R.id.tvKeyName)
        workoutFeedbackRight = requireView().findViewById<View>(R.id.layout_feedback_just_right)
            .findViewById(com.phytgurl.app.R.id.tvKeyName)
        workoutFeedbackHard = requireView().findViewById<View>(R.id.layout_feedback_hard)
            .findViewById(com.phytgurl.app.R.id.tvKeyName)
        requireView().findViewById<View>(R.id.layout_calories).findViewById<AppCompatTextView>(R.id.tvKeyName).text =
            getString(com.seltafen.fitness.ui.R.string.calories)
        requireView().findViewById<View>(R.id.layout_calories).findViewById<AppCompatTextView>(R.id.tvKeyNotation).text =
            getString(R.string.calories_notation)
        // The label is built as the capitalized qualifier, a space, then the heart-rate string.
        // For example "minimum" and "Heart Rate" become "Minimum Heart Rate".
        requireView().findViewById<View>(R.id.layout_min_hr).findViewById<AppCompatTextView>(R.id.tvKeyName).text =
            getString(com.seltafen.fitness.ui.R.string.minimum).capitalize() + " "  + getString(com.seltafen.fitness.ui.R.string.heartRate)
        requireView().findViewById<View>(R.id.layout_min_hr).findViewById<AppCompatTextView>(R.id.tvKeyNotation).text =
            getString(com.seltafen.fitness.ui.R.string.bpm)
        requireView().findViewById<View>(R.id.layout_max_hr).findViewById<AppCompatTextView>(R.id.tvKeyName).text =
            getString(com.seltafen.fitness.ui.R.string.maximum).capitalize() + " " +  getString(com.seltafen.fitness.ui.R.string.heartRate)
        requireView().findViewById<View>(R.id.layout_max_hr).findViewById<AppCompatTextView>(R.id.tvKeyNotation).text =
            getString(com.seltafen.fitness.ui.R.string.bpm)
        requireView().findViewById<View>(R.id.layout_avg_hr).findViewById<AppCompatTextView>(R.id.tvKeyName).text =
            getString(com.seltafen.fitness.ui.R.string.average).capitalize() + " " +  getString(com.seltafen.fitness.ui.R.string.heartRate)
        requireView().findViewById<View>(R.id.layout_avg_hr).findViewById<AppCompatTextView>(R.id.tvKeyNotation).text =
            getString(com.seltafen.fitness.ui.R.string.bpm)
    }

    private fun setViewValue() {
        workoutDateKey.text = getString(R.string.date)
        workoutStartTimeKey.text = getString(com.seltafen.fitness.ui.R.string.startTime)
        workoutDurationKey.text = getString(R.string.duration)
        workoutFeedbackEasy.text = getString(com.seltafen.fitness.ui.R.string.easy)
        workoutFeedbackRight.text = getString(com.seltafen.fitness.ui.R.string.justRight)
        // Just Right starts with black text but an unchecked box, and feedBackSelected is not
        // changed here.
        workoutFeedbackRight.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.black
            )
        )
        workoutFeedbackRight.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            com.seltafen.fitness.ui.R.drawable.checkbox_unchecked, 0
        )
        workoutFeedbackHard.text = getString(com.seltafen.fitness.ui.R.string.hard)
    }

    /**
     * This runs only when the summary-flow flag is in the arguments. It reads the current value of
     * the aggregate LiveData once, without observing it, so nothing happens if no value has been
     * posted yet or the value is not successful.
     */
    private fun setDayWiseForWorkoutSummaryFlow() {
        if (arguments != null && requireArguments().getBoolean(FROM_WORKOUT_SUMMARY_FLOW)) {
            isFromWorkoutSummaryFlow = true
            (AggregateRepository.observeWorkout() as? LiveData<Resource<BaseAggregateWrap>>)?.value?.let {
                if (it.isSuccessful) {
                    val workoutAggregateWrap = (it.data() as WorkoutAggregateWrap?)
                    val workoutMap = workoutAggregateWrap?.map
                    // Progress entries are keyed as "<dayId>:<workoutId>". For example, day 3 and
                    // workout w1 look up "3:w1".
                    val workoutProgressData =
                        workoutMap?.get("${workoutDetailViewModel.dayId}:${viewModel.workout?.id}")
                    workoutProgressData?.let { progressData ->
                        setDayWise(
                            progressData.startTime,
                            progressData.cals,
                            progressData.max_hr,
                            progressData.min_hr,
                            progressData.avg_hr,
                            progressData.feedback,
                            progressData.notes,
                            progressData.duration
                        )
                        // The early return skips the default call below, which is used only when
                        // no entry matches the key.
                        return
                    }
                    setDayWise()
                }
            }
        }
    }

    private fun setClickListener() {
        workoutFeedbackEasy.setOnClickListener {
            workoutFeedbackEasyClick()
        }
        workoutFeedbackRight.setOnClickListener {
            workoutFeedbackJustRightClick()
        }
        workoutFeedbackHard.setOnClickListener {
            workoutFeedbackHardClick()
        }
        val workoutData = requireArguments().getParcelable<Workout>("workoutData")
        // Workouts from the explore source get no click listener on the date field, so their date
        // can only come from prefill.
        if (workoutData?.source != WorkoutSource.EXPLORE.value) {
            workoutDateValue.setOnClickListener {
                openDateCalender()
            }
        }
        workoutStartTimeValue.setOnClickListener {
            openTimeClock()
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_workout_save).setOnClickListener {
            // The date and start time are the only required fields, checked in that order, so only
            // one toast shows per tap. Every other field is validated in markWorkoutAsComplete.
            if (workoutDateValue.stringText.isEmpty()) {
                context?.showShortToast(getString(R.string.date_empty))
            } else if (workoutStartTimeValue.stringText.isEmpty()) {
                context?.showShortToast(getString(R.string.start_time_empty))
            } else
                markWorkoutAsComplete()
        }
        workoutDurationValue.setOnClickListener {
            openDurationDialog()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_back_button).setOnClickListener {
            activity?.apply {
                supportFragmentManager.popBackStack()
            }
        }

        // The delete icon's visibility is driven by whether the current progress percentage is
        // above zero, and it is set once during setup.
        workoutDetailViewModel.currentProgressPercentage.let {
            Visibility(it > 0, requireView().findViewById<AppCompatImageView>(R.id.iv_delete))
        }
        requireView().findViewById<AppCompatTextView>(R.id.sync_fit).setOnClickListener {
            syncFitnessData()
        }

        // The day-wise record is deleted before going back, and no confirmation is shown.
        requireView().findViewById<AppCompatImageView>(R.id.iv_delete).setOnClickListener {
            workoutDetailViewModel.deleteDayWise()
            requireActivity().onBackPressed()
        }

    }

    /**
     * The wheel shows labels from durationArray. onItemSelected maps the picked index into
     * durationValues, so both arrays must keep the same length and order.
     */
    private fun openDurationDialog() {
        val wheelViewDialog = WheelViewDialog.newInstance()
        wheelViewDialog.setListItems(getDurationList())
        wheelViewDialog.addListener(this)
        wheelViewDialog.setTitle(getString(R.string.duration))
        wheelViewDialog.show(parentFragmentManager, WheelViewDialog::class.java.name)
    }

    private fun getDurationList(): List<String> {
        return resources.getStringArray(R.array.durationArray).asList()
    }

    private fun getDurationValueList(): List<Int> {
        return resources.getIntArray(R.array.durationValues).asList()
    }


    private fun openDateCalender() {
        // The dialog opens on today's date, not on any stored start date.
        val myCalendar = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            DatePickerDialog.OnDateSetListener(
                fun(_: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    // The time of day is taken from the stored start_time, so picking a date
                    // keeps the start time shown in the start-time field.
                    myCalendar.time = WorkoutDayWiseRepository.localCopy?.dayWise?.start_time?.toDate() ?: myCalendar.time
                    // Only the year, month and day are replaced. The hour and minute stay those of
                    // the stored start time, or of now if nothing is stored.
                    myCalendar[Calendar.YEAR] = year
                    myCalendar[Calendar.MONTH] = monthOfYear
                    myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                    WorkoutDayWiseRepository.localCopy?.dayWise?.apply {
                        start_time = Timestamp(myCalendar.time)
                    }
                    workoutDateValue.setText(DateHelper.format("dd MMM yyyy", myCalendar.time, Locale.getDefault()))
                }),
            myCalendar[Calendar.YEAR],
            myCalendar[Calendar.MONTH],
            myCalendar[Calendar.DAY_OF_MONTH]
        )
        // yyyyMMdd strings are fixed-width, so comparing them as strings gives the calendar order
        // used below.
        val currentDateString = DateHelper.format("yyyyMMdd", Date())

        // Without an active plan the range starts today
        val startDate = PlanRepository.getActivePlan()?.plan?.startDate ?: currentDateString
        // The earliest date allowed is the plan start, or today if there is no plan. If the plan
        // starts on or before today, the latest date allowed is now. If it starts later, the
        // latest date equals the plan start, so only that one day can be picked.
        var time = DateHelper.parse("yyyyMMdd", startDate).time
        datePickerDialog.datePicker.minDate = time
        if (startDate <= currentDateString)
            time = Calendar.getInstance().timeInMillis
        datePickerDialog.datePicker.maxDate = time
        datePickerDialog.show()
    }


    private fun openTimeClock() {
        // The dialog opens on the current clock time, not on the stored start time.
        val calendar: Calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val mTimePicker =
            TimePickerDialog(
                requireContext(),
                TimePickerDialog.OnTimeSetListener { timePicker: TimePicker?, selectedHour: Int, selectedMinute: Int ->
                    val current = WorkoutDayWiseRepository.localCopy?.dayWise?.start_time?.toDate() ?: Date()
                    calendar.time = current
                    calendar.set(Calendar.HOUR_OF_DAY, selectedHour)
                    calendar.set(Calendar.MINUTE, selectedMinute)

                    // The start time is written back only if a local copy exists. Otherwise only
                    // the text field changes, and the sync and date picker fall back to now.
                    WorkoutDayWiseRepository.localCopy?.dayWise?.apply {
                        start_time = Timestamp(calendar.time)
                    }
                    workoutStartTimeValue.setText(DateHelper.format(timeFormat, calendar.time, Locale.getDefault()))
                },
            hour,
            minute,
            false
        )
        mTimePicker.show()
    }

    private fun markWorkoutAsComplete() {
        // With no argument, a calories value that cannot be parsed comes out as toSafeInt's
        // default. The heart-rate fields pass -1, which the checks below treat as not entered.
        val calories = requireView().findViewById<View>(R.id.layout_calories)
            .findViewById<AppCompatEditText>(R.id.tvKeyValue).text.toString().toSafeInt()
        val minHr = requireView().findViewById<View>(R.id.layout_min_hr)
            .findViewById<AppCompatEditText>(R.id.tvKeyValue).text.toString().toSafeInt(-1)
        val maxHr = requireView().findViewById<View>(R.id.layout_max_hr)
            .findViewById<AppCompatEditText>(R.id.tvKeyValue).text.toString().toSafeInt(-1)
        val avgHr = requireView().findViewById<View>(R.id.layout_avg_hr)
            .findViewById<AppCompatEditText>(R.id.tvKeyValue).text.toString().toSafeInt(-1)

        // This is true when exactly one of the minimum and maximum is missing. For example, min 60
        // with max blank is rejected, and both blank passes.
        if (minHr == -1 != (maxHr == -1)) {
            requireContext().showShortToast(getString(R.string.no_min_hr))
            return
        }

        // When the minimum is set, the maximum is too, given the check above. An entered average
        // must lie within them: min 60, max 150, avg 55 fails the minimum check, and avg 160 fails
        // the maximum check. Without an average, the minimum must not exceed the maximum.
        if (minHr > -1) {
            if (avgHr > -1) {
                if (avgHr < minHr) {
                    requireContext().showShortToast(getString(R.string.min_hr_toast))
                    return
                } else if (avgHr > maxHr) {
                    requireContext().showShortToast(getString(R.string.max_hr_toast))
                    return
                }
            } else if (minHr > maxHr) {
                requireContext().showShortToast(getString(R.string.no_avg_max_hr_toast))
                return
            }
        }

        val review: CharSequence =
            requireView().findViewById<AppCompatEditText>(R.id.edtReview).text ?: ""
        // A missing duration is sent as 0. The screen pops straight after this call; no result of
        // the save is awaited here.
        markCompleteViewModel.markWorkoutComplete(
            workoutDuration ?: 0,
            feedBackSelected,
            workoutDetailViewModel.totalExercisesCount,
            calories,
            minHr,
            maxHr,
            avgHr,
            requireArguments().getString("WorkoutType").orEmpty(),
            workoutDetailViewModel.getWorkout().source,
            review.toString()
        )
        // In the summary flow, this flag on the shared view model signals that the stats were
        // edited.
        if (isFromWorkoutSummaryFlow) {
            workoutDetailViewModel.isWorkoutStatsEditComplete.value = true
        }
        activity?.onBackPressed()
    }

    override fun onDetach() {
        super.onDetach()
        // Runs when the fragment leaves its activity, as the shared view model outlives this
        // fragment.
        workoutDetailViewModel.removeWorkoutObserver()
    }

    /**
     * Each feedback option works like a radio button. The tapped one gets black text and a tick,
     * and the other two get the muted colour and an unchecked box. The three click methods differ
     * only in which view is chosen and which ordinal is stored.
     */
    private fun workoutFeedbackEasyClick() {
        feedBackSelected = WorkoutFeedback.EASY.ordinal
        workoutFeedbackEasy.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.black)
        )
        workoutFeedbackRight.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                com.seltafen.fitness.ui.R.color.concat_text_color
            )
        )
        workoutFeedbackHard.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                com.seltafen.fitness.ui.R.color.concat_text_color
            )
        )

        workoutFeedbackEasy.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            com.seltafen.fitness.ui.R.drawable.ic_check_white_tick, 0
        )
        workoutFeedbackRight.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            com.seltafen.fitness.ui.R.drawable.checkbox_unchecked, 0
        )
        workoutFeedbackHard.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            com.seltafen.fitness.ui.R.drawable.checkbox_unchecked, 0
        )
    }

    private fun workoutFeedbackJustRightClick() {
        feedBackSelected = WorkoutFeedback.JUST_RIGHT.ordinal
        workoutFeedbackRight.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.black
            )
        )
        workoutFeedbackEasy.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                com.seltafen.fitness.ui.R.color.concat_text_color
            )
        )
        workoutFeedbackHard.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                com.seltafen.fitness.ui.R.color.concat_text_color
            )
        )
        workoutFeedbackRight.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            com.seltafen.fitness.ui.R.drawable.ic_check_white_tick, 0
        )
        workoutFeedbackEasy.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            com.seltafen.fitness.ui.R.drawable.checkbox_unchecked, 0
        )
        workoutFeedbackHard.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, com.seltafen.fitness.ui.R.drawable.checkbox_unchecked, 0
        )
    }

    private fun workoutFeedbackHardClick() {
        feedBackSelected = WorkoutFeedback.HARD.ordinal
        workoutFeedbackHard.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.black
            )
        )
        workoutFeedbackRight.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                com.seltafen.fitness.ui.R.color.concat_text_color
            )
        )
        workoutFeedbackEasy.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                com.seltafen.fitness.ui.R.color.concat_text_color
            )
        )
        workoutFeedbackHard.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            com.seltafen.fitness.ui.R.drawable.ic_check_white_tick, 0
        )
        workoutFeedbackEasy.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            com.seltafen.fitness.ui.R.drawable.checkbox_unchecked, 0
        )
        workoutFeedbackRight.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            com.seltafen.fitness.ui.R.drawable.checkbox_unchecked, 0
        )
    }


    /**
     * Every parameter is optional. The bare call from the summary flow therefore yields today's
     * date and time, a 5-minute duration and empty notes, and leaves the metric fields untouched.
     */
    internal fun setDayWise(startTime: Timestamp? = null,
                   cals: Int? = null,
                   max_hr: Int? = null,
                   min_hr: Int? = null,
                   avg_hr: Int? = null,
                   feedback: Int? = null,
                   notes: String? = "",
                   duration: Int? = null) {
        // A null start time falls back to now. That value is also written to the local copy, so
        // later picks and syncs start from what is shown.
        val workoutDate = startTime?.toDate() ?: Date()
        workoutDateValue.setText(DateHelper.parseDate(workoutDate, "dd MMM yyyy"))
        workoutStartTimeValue.setText(DateHelper.parseDate(workoutDate, timeFormat))
        WorkoutDayWiseRepository.localCopy?.dayWise?.apply {
            start_time = Timestamp(workoutDate)
        }
        // Only values above zero are written, so a null or 0 leaves whatever the field already
        // holds.
        if (cals ?: 0 > 0) {
            requireView().findViewById<View>(R.id.layout_calories)
                .findViewById<AppCompatEditText>(R.id.tvKeyValue).setText(cals?.toString())
        }

        if (min_hr ?: 0 > 0) {
            requireView().findViewById<View>(R.id.layout_min_hr)
                .findViewById<AppCompatEditText>(R.id.tvKeyValue).setText(min_hr?.toString())
        }
        if (max_hr?: 0 > 0) {
            requireView().findViewById<View>(R.id.layout_max_hr)
                .findViewById<AppCompatEditText>(R.id.tvKeyValue).setText(max_hr?.toString())
        }
        if (avg_hr ?: 0> 0) {
            requireView().findViewById<View>(R.id.layout_avg_hr)
                .findViewById<AppCompatEditText>(R.id.tvKeyValue).setText(avg_hr?.toString())
        }

        // The feedback is matched by ordinal through the same click handlers, so the visuals and
        // feedBackSelected stay consistent. An ordinal matching no option leaves the current
        // choice as it is.
        feedback?.let {
            if (it == WorkoutFeedback.EASY.ordinal) {
                workoutFeedbackEasyClick()
            } else if (it == WorkoutFeedback.JUST_RIGHT.ordinal) {
                workoutFeedbackJustRightClick()
            } else if (it == WorkoutFeedback.HARD.ordinal) {
                workoutFeedbackHardClick()
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.edtReview).setText(notes.orEmpty())

        // The duration arrives in seconds and is shown in whole minutes, with seconds dropped. For
        // example, 5400 becomes 90 minutes, shown as "1 hr 30 min". 3600 shows "1 hr" and 1500
        // shows "25 min".
        val durationInMin = (duration ?: 0) / 60

        workoutDuration = duration ?: 300

        // A missing or zero duration is stored as 300 seconds and shown as "5 min", so the default
        // label and the stored value agree.
        if (duration ?: 0 == 0) {
            workoutDuration = 300
            workoutDurationValue.text = "5 min"
        } else {
            workoutDurationValue.text = when {
                durationInMin > 60 -> "${durationInMin / 60} hr ${durationInMin % 60} min"
                durationInMin == 60 -> "1 hr"
                else -> "$durationInMin min"
            }
        }
    }

    /**
     * durationValues holds minutes, so picking a value of 45 stores 2700 seconds.
     */
    override fun onItemSelected(position: Int) {
        workoutDurationValue.text = getDurationList()[position]
        workoutDuration = getDurationValueList()[position] * 60
    }

    /**
     * The base fragment inflates this layout. Every view id looked up in this class must exist in
     * it.
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_workout_mark_complete
    }

    /**
     * The start time comes from the local copy, or now. Google Fit is tried first, then Fitbit;
     * the Fitbit call gets only the shifted start and the duration.
     */
    private fun syncFitnessData() {
        val startTimeCal: Calendar = Calendar.getInstance()
        val startTime = WorkoutDayWiseRepository.localCopy?.dayWise?.start_time?.toDate() ?: Date()
        startTimeCal.time = startTime // Start time

        // Five-minute margin on each side of the workout
        startTimeCal.add(Calendar.SECOND, -300)

        val endTimeCal: Calendar = Calendar.getInstance()
        endTimeCal.time = startTimeCal.time // End time
        // The end is counted from the already-shifted start plus the duration and 300 seconds. For
        // example, a 10:00 start and 1800 seconds give a window from 09:55 to 10:30.
        endTimeCal.add(Calendar.SECOND, (workoutDuration ?: 0) + 300)

        when {
            GoogleFitApi.checkGoogleFitStatus(requireContext()) ->
                workoutDetailViewModel.getFitnessDataViaGoogleFit(
                    workoutDuration,
                    startTimeCal,
                    endTimeCal
                )
            FitBitApiManager.isAuthorized() -> workoutDetailViewModel.getFitnessDataViaFitBit(
                workoutDuration,
                startTimeCal
            )
            else -> showLongToast(getString(R.string.woSyncNotAvailable))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Outside the summary flow the shared local copy is dropped here, so the next screen does
        // not see this workout's start time. The summary flow keeps it.
        if (!isFromWorkoutSummaryFlow) {
            WorkoutDayWiseRepository.localCopy = null
        }
        // The keyboard is hidden on every exit, since the metric and notes fields may have left it
        // open.
        KeyboardUtil.alwaysHideKeyboard(requireActivity())

    }
}
