/*
 * Shows the detail screen of an explore meal schedule and lets the user add it to, or move it
 * within, their schedule. The ExploreItemCell passed in the arguments goes to a view model shared
 * with the host activity. That view model then drives the screen through LiveData: the list cells,
 * the loader, the result of scheduling, and which of two start-date pickers to open. Each picker
 * stores the chosen day in viewModel.mPickedDate as yyyyMMdd and then reopens
 * MealScheduleDateDialogFragment. The purchase bar at the bottom either sends locked users to a
 * plan purchase or opens that same dialog.
 */
package com.seltafen.fitness.explore

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.DatePicker
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ScheduleDetailAdapter
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.cell.ScheduleMealInfoCell
import com.seltafen.fitness.explore.cell.ScheduleWorkoutInfoCell
import com.seltafen.fitness.explore.dialog.MealScheduleDateDialogFragment
import com.seltafen.fitness.explore.viewmodel.MealScheduleDetailViewModel
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.extension.CalendarExtension.addField
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.CustomWeekdayCalenderDayValidator
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.dumpError
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.data.LaunchSource
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.planLoggableEndDate
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse
import com.seltafen.repository.util.AnalyticsUtils
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlin.math.max
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Implements ScheduleDetailInteractionListener so that taps on adapter cells come back to this
 * fragment, with `this` passed to the adapter in setupRecyclerView.
 */
class MealScheduleDetailFragment : BaseFragment<MealScheduleDetailViewModel>(),
    FragmentNavigation,
    ScheduleDetailAdapter.ScheduleDetailInteractionListener {
    /**
     * Stays null until setupRecyclerView runs. Callers use ?. so that a list update arriving
     * earlier is dropped rather than crashing.
     */
    var mListAdapter: ScheduleDetailAdapter? = null
    /**
     * Order matters: setupView hands the cell to the view model and builds the adapter before the
     * observers are registered. LiveData redelivers its latest value when observed, so the adapter
     * must already exist at that point.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
        setupListener()
        setupViewModelObserver()
    }

    private fun setupViewModelObserver() {

        // A profile change can alter whether the user sees the purchase button, so the bar is
        // recomputed.
        viewModel.mUserProfileLive.observe(viewLifecycleOwner, {
            setupPurchaseView()
        })
        viewModel.loader.observe(viewLifecycleOwner, EventObserver {
            Visibility(it, requireView().findViewById<ProgressBar>(R.id.loader))
        })
        // Each new cell list shows the purchase bar and recomputes its text. The text depends on
        // comparing viewModel.mExploreCell with the active plan.
        viewModel.mCellListLive.observe(viewLifecycleOwner, EventObserver {
            mListAdapter?.updateItems(it)
            Visibility(true, requireView().findViewById<View>(R.id.layoutPurchase))
            setupPurchaseView()
        })
        // A success without an autotrial id ends with the success dialog. A success with an id
        // first offers that program. A failure only shows a toast and keeps the screen open.
        viewModel.mScheduleMealResponseLive.observe(viewLifecycleOwner, EventObserver {
            if (it is DataState.Success) {
                if (it.data.autotrial.isNullOrEmpty()) {
                    showSuccessDialogAndExit()
                } else {
                    showAutoTrialDialog(it)
                }

            } else if (it is DataState.Failure) {
                showLongToast(it.errorMessage)
            }
        })
        // Only a true result closes the screen with RESULT_OK. A false result leaves the user
        // here.
        viewModel.mScheduleAutoTrialProgramResponse.observe(viewLifecycleOwner, EventObserver {
            if (it) {

                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        })
        // The view model chooses the picker: a free date picker bounded by min_start, or a picker
        // limited to one weekday.
        viewModel.mDialogDatePickerLive.observe(viewLifecycleOwner,EventObserver{
            if(it){
                openDatePickerDialog(viewModel.mExploreSchedule?.min_start)
            }
        })
        viewModel.mDialogWeekdayPickerLive.observe(viewLifecycleOwner,EventObserver{
            if(it){
               openWeekdayDatePickerDialog()
            }
        })

    }

    /**
     * Not cancellable, so the user must answer. "No" closes with RESULT_OK without scheduling.
     * "Yes" enqueues the autotrial program, and its result arrives through
     * mScheduleAutoTrialProgramResponse.
     */
    private fun showAutoTrialDialog(it: DataState.Success<ExploreScheduleProgramResponse>) {
        DialogPopup.setTitle(
            context?.keyToString("mealScheduleAutotrialTitle") ?: ""
        ).setMessage(
            context?.keyToString("mealScheduleAutotrialBody") ?: ""
        ).isCancellable(false)
            .setNegativeButtonText(getString(R.string.no)) {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
            .setPositiveButtonText(getString(R.string.yes)) {
                // yyyyMMdd values of equal width order the same way as numbers, so max picks the
                // later of the plan start and today. A missing or unparsable value becomes 0 and
                // only wins when both are missing, in which case "0" is sent.
                val currentTime =
                    max(
                        PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0L,
                        DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull() ?: 0L
                    )
                viewModel.enqueueScheduleProgram(
                    it.data.autotrial ?: "",
                    currentTime.toString(),
                    true
                )

            }.show(childFragmentManager)
    }


    /**
     * Closing with RESULT_OK tells the launching activity that the schedule changed.
     */
    private fun showSuccessDialogAndExit() {
        DialogPopup.setTitle(getString(R.string.mealPlanScheduleSuccessTitle))
            .setMessage(getString(R.string.mealPlanAddToScheduleSuccess))
            .isCancellable(false)
            .setNegativeButtonText(getString(R.string.done)) {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }.show(childFragmentManager)
    }

    /**
     * If the argument is missing or not an ExploreItemCell, the view model is not given a cell,
     * and later comparisons against mExploreCell see null.
     */
    private fun setupView() {
        (arguments?.getSerializable(EXPLORE_ITEM_CELL) as? ExploreItemCell)?.run {
            viewModel.setExploreCell(this)
        }
        setupRecyclerView()
    }

    /**
     * Decides between a purchase button, a plain "add to schedule" button, and reschedule mode,
     * where a title and an underlined action replace the button. It also sets
     * viewModel.isReschedule, except in the purchase case, which leaves isReschedule and the title
     * and action visibility untouched.
     */
    private fun setupPurchaseView() {
        // Check for current active meal plan
        var btnText: CharSequence = ""
        val currentUser = UserRepository.getCurrentUser()
        if (currentUser != null && currentUser.showExplorePurchase()) {
            requireView().findViewById<View>(R.id.layoutPurchase)
                .findViewById<AppCompatButton>(R.id.btnPurchase).text =
                getString(R.string.purchaseButton)
        } else {
            // getActiveMealMaster yields a pair: the first value is compared as a plan id, and the
            // second carries its own id and a yyyyMMdd startDate.
            val planWrap = PlanRepository.getActivePlan()

            val currentPlanData = planWrap?.getActiveMealMaster()
            val planId = currentPlanData?.first
            val masterData = currentPlanData?.second

            //Check for same plan
            if (planId == viewModel.mExploreCell?.exploreId) {

                btnText = getString(R.string.currentMealPlanInfo)
                viewModel.isReschedule = true

            } else if (masterData != null && masterData.id == viewModel.mExploreCell?.exploreId) {

                // The shown schedule matches the second value of the pair. The title reads the
                // planStarts text followed by " - " and the start date formatted as dd MMM yyyy.
                val simpleString = getString(R.string.planStarts) + " - "
                val styleString =
                    DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", masterData.startDate)
                val date = "$simpleString$styleString"
                val spanStr = SpannableString(date)


                // Start date part is shown in the semibold font
                ResourcesCompat.getFont(requireContext(), R.font.montserratsemibold)?.let {
                    // The span starts at the first " - ", so the separator and the date are
                    // semibold and the leading label keeps the normal font.
                    spanStr.setSpan(
                        CustomTypefaceSpan("", it),
                        spanStr.indexOf(" - "),
                        spanStr.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                btnText = spanStr
                viewModel.isReschedule = true


            } else if (planId != null || masterData != null) {
                // Some other plan is present. Reschedule mode is used only when that plan has a
                // future schedule; otherwise this behaves as a fresh add.
                if (PlanRepository.getActivePlan()?.hasScheduleInFuture() == true) {
                    btnText = getString(R.string.otherMealPlanInfo)
                    viewModel.isReschedule = true
                } else {
                    btnText = getString(R.string.addToSchedule)
                    viewModel.isReschedule = false
                }
            } else {
                btnText = getString(R.string.addToSchedule)
                viewModel.isReschedule = false
            }


            // tvAction and btnPurchase both call checkPurchaseState, so reschedule mode and add
            // mode continue through the same flow.
            if (viewModel.isReschedule) {
                Visibility(
                    true,
                    requireView().findViewById<View>(R.id.layoutPurchase)
                        .findViewById<AppCompatTextView>(R.id.tvTitle),
                    requireView().findViewById<View>(R.id.layoutPurchase)
                        .findViewById<AppCompatTextView>(R.id.tvAction)
                )
                Visibility(
                    false,
                    requireView().findViewById<View>(R.id.layoutPurchase)
                        .findViewById<AppCompatButton>(R.id.btnPurchase)
                )
                requireView().findViewById<View>(R.id.layoutPurchase)
                    .findViewById<AppCompatTextView>(R.id.tvTitle).text = btnText
                requireView().findViewById<View>(R.id.layoutPurchase)
                    .findViewById<AppCompatTextView>(R.id.tvAction).text =
                    getString(R.string.updateSchedule)
                // OR-ing keeps the existing paint flags. Repeated calls leave the underline set
                // once.
                requireView().findViewById<View>(R.id.layoutPurchase)
                    .findViewById<AppCompatTextView>(R.id.tvAction).paintFlags =
                    requireView().findViewById<View>(R.id.layoutPurchase)
                        .findViewById<AppCompatTextView>(R.id.tvAction).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            } else {
                Visibility(
                    false,
                    requireView().findViewById<View>(R.id.layoutPurchase)
                        .findViewById<AppCompatTextView>(R.id.tvTitle),
                    requireView().findViewById<View>(R.id.layoutPurchase)
                        .findViewById<AppCompatTextView>(R.id.tvAction)
                )
                Visibility(
                    true,
                    requireView().findViewById<View>(R.id.layoutPurchase)
                        .findViewById<AppCompatButton>(R.id.btnPurchase)
                )
                requireView().findViewById<View>(R.id.layoutPurchase)
                    .findViewById<AppCompatButton>(R.id.btnPurchase).text = btnText
            }
        }
    }

    /**
     * Builds the list and a header that switches between a transparent overlay and a solid white
     * bar with a title as the list scrolls.
     */
    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        mListAdapter = ScheduleDetailAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mListAdapter
        requireView().findViewById<RecyclerView>(R.id.rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Returns -1 when no row is fully visible, which falls into the transparent
                // branch. For example, positions 0 or 1 keep the overlay, while position 2 or more
                // switches to the solid header.
                val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (firstVisibleItemPosition > 1) {
                    val headerItem =
                        mListAdapter?.items?.filterIsInstance<DetailTitleCell>()?.getOrNull(0)
                    if (headerItem != null) {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                            headerItem.text?.trim()
                        Visibility(true, requireView().findViewById<AppCompatTextView>(R.id.tv_title))
                        requireView().findViewById<ConstraintLayout>(R.id.cv_header)
                            .setBackgroundColor(resources.getColor(R.color.white))
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back)
                            .setImageResource(R.drawable.ic_back_black)
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
                            context?.getDrawableWithTheme(
                                R.drawable.circular_background_theme,
                                R.style.Custom_View_Theme_WhiteWhite
                            )
                    } else {
                        Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.tv_title))
                        requireView().findViewById<ConstraintLayout>(R.id.cv_header)
                            .setBackgroundColor(resources.getColor(R.color.transparent))
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back)
                            .setImageResource(R.drawable.ic_back_white)
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
                            context?.getDrawableWithTheme(
                                R.drawable.circular_background_theme,
                                R.style.Custom_View_Theme_Black50
                            )
                    }

                } else {
                    Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.tv_title))
                    requireView().findViewById<ConstraintLayout>(R.id.cv_header)
                        .setBackgroundColor(resources.getColor(R.color.transparent))
                    requireView().findViewById<AppCompatImageView>(R.id.iv_back)
                        .setImageResource(R.drawable.ic_back_white)
                    requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
                        context?.getDrawableWithTheme(
                            R.drawable.circular_background_theme,
                            R.style.Custom_View_Theme_Black50
                        )
                }
            }
        })


        // Sets the same transparent style as the top-of-list branch, so the header is correct
        // before the first scroll callback.
        Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.tv_title))
        requireView().findViewById<ConstraintLayout>(R.id.cv_header)
            .setBackgroundColor(resources.getColor(R.color.transparent))
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).background = context?.getDrawableWithTheme(
            R.drawable.circular_background_theme,
            R.style.Custom_View_Theme_Black50
        )


    }

    private fun setupListener() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setSafeOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<View>(R.id.layoutPurchase)
            .findViewById<AppCompatButton>(R.id.btnPurchase).setSafeOnClickListener {
            checkPurchaseState()
        }
        requireView().findViewById<View>(R.id.layoutPurchase)
            .findViewById<AppCompatTextView>(R.id.tvAction).setSafeOnClickListener {
            checkPurchaseState()
        }

    }

    /**
     * Locked explore content leads to a purchase when the user may buy, otherwise to an
     * informational dialog whose OK button does nothing else. Unlocked users go straight to the
     * schedule date dialog. onMealClicked applies the same gate.
     */
    private fun checkPurchaseState() {
        val currentUser = UserRepository.getCurrentUser()
        if (currentUser?.isExploreLocked() == true) {
            if (UserRepository.getCurrentUser()?.showExplorePurchase() == true) {
                openPlanPurchase()
            } else {
                DialogPopup.setTitle(getString(R.string.pendingActivation))
                    .setMessage(getString(R.string.exploreContentSelectMessage))
                    .isCancellable(true)
                    .setNegativeButtonText(getString(R.string.okay)) {

                    }.show(childFragmentManager)
            }
        } else {
            openScheduleDateDialog()
        }
    }

    /**
     * Shown on the parent fragment manager and tagged with its class name. Both pickers reopen it
     * after the user chooses, so it acts as the hub of the scheduling flow.
     */
    private fun openScheduleDateDialog() {
        MealScheduleDateDialogFragment().show(
            parentFragmentManager,
            MealScheduleDateDialogFragment::class.java.name
        )
    }

    /**
     * The analytics event is logged before the launch. The planFromExplore extra tells
     * PlanPurchaseActivity where it was started from.
     */
    private fun openPlanPurchase() {
        AnalyticsUtils.logEvent(
            "screen_launched_explore_plans",
            hashMapOf("source" to "app")
        )
        val intent = Intent(requireActivity(), PlanPurchaseActivity::class.java)
        intent.putExtra(
            "planFromExplore",
            true
        )
        startActivity(intent)
    }



    /**
     * The parameter only gates the adjustment. The value itself is re-read from mExploreSchedule,
     * which the caller passes anyway. With no minStart, both the minimum and the opening date are
     * the current moment.
     */
    private fun openDatePickerDialog(minStart: String?) {
        // Set Calendar dates
        val calendar: Calendar = Calendar.getInstance()

        // Start from the latest of the schedule's minimum start, the plan start and today
        if (minStart != null && minStart.isNotEmpty()) {
            calendar.time = DateHelper.parse(
                "yyyyMMdd", maxOf(
                    viewModel.mExploreSchedule?.min_start?.toLongOrNull() ?: 0L,
                    PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0L,
                    DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull() ?: 0L

                ).toString()
            )
        }

        // Latest selectable date
        val dateEnd = Calendar.getInstance()

        // The latest selectable day is the plan's loggable end date when there is one. Otherwise
        // it is now plus the user's duration in days, for example 30 days ahead for a duration of
        // 30. With no user, the duration is 0 and the latest day is today.
        PlanRepository.getActivePlan()?.plan?.planLoggableEndDate()?.let {
            dateEnd.time = DateHelper.parse("yyyyMMdd", it)
        } ?: run {
            dateEnd.addField(
                Calendar.DAY_OF_YEAR,
                UserRepository.getCurrentUser()?.user?.duration ?: 0
            )
        }

        // The calendar keeps the current time of day and replaces only year, month and day. The
        // result is formatted as yyyyMMdd into mPickedDate, or "" if formatting yields null.
        // Cancelling the dialog does not reopen the schedule dialog.
        val sDate =
            DatePickerDialog.OnDateSetListener { view: DatePicker?, year: Int, month: Int, day: Int ->
                val calSelected = Calendar.getInstance()
                calSelected.set(Calendar.YEAR, year)
                calSelected.set(Calendar.MONTH, month)
                calSelected.set(Calendar.DAY_OF_MONTH, day)
                viewModel.mPickedDate =
                    DateHelper.parseDate(calSelected.time, "yyyyMMdd") ?: ""
                openScheduleDateDialog()
            }

        // Launch Date Picker Dialog

        context?.let { context ->
            val dpd = DatePickerDialog(
                context,
                R.style.CalendarDialogTheme,
                sDate,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).apply {
                // The opening date is also the earliest selectable date, so days before the
                // computed start cannot be picked.
                datePicker.minDate = calendar.timeInMillis
            }
            // Set the maximum date constraint in the date picker
            dpd.datePicker.maxDate = dateEnd.timeInMillis
            dpd.show()

        }
    }
    /**
     * Only one weekday is allowed, taken from weekday_start with a default of 1. All calendars use
     * UTC because MaterialDatePicker reports and constrains days as UTC milliseconds.
     */
    private fun openWeekdayDatePickerDialog() {
        val listOfValidDays = listOf(viewModel.mExploreSchedule?.weekday_start?:1)
        val currentCalender = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Same "latest of min_start, plan start and today" rule as the other picker, but applied
        // without the minStart check.
        val currentTime =  maxOf(
            viewModel.mExploreSchedule?.min_start?.toLongOrNull() ?: 0L,
            PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0L,
           DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull() ?: 0L)
        currentCalender.time = DateHelper.parse("yyyyMMdd",currentTime.toString())
        // The helper turns that day and the allowed weekday into a yyyyMMdd start date. That date
        // replaces currentCalender and becomes the picker's start, opening month and validator
        // lower bound.
        val startDate =  CustomWeekdayCalenderDayValidator.getFirstXDayOfMonth(currentTime.toString(),listOfValidDays)
        val startCalender =  Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        startCalender.time = DateHelper.parse("yyyyMMdd",startDate)
        currentCalender.timeInMillis = startCalender.timeInMillis

        // Latest selectable date
        val dateEnd = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The end starts from the chosen start date. Without a plan end date, it becomes 101 days
        // after that start.
        dateEnd.timeInMillis = currentCalender.timeInMillis
        PlanRepository.getActivePlan()?.plan?.planLoggableEndDate()?.let {
            dateEnd.time = DateHelper.parse("yyyyMMdd", it)
        } ?: run {
            dateEnd.addField(Calendar.DAY_OF_YEAR, 101)
        }


        // The start and end bounds limit which months can be browsed. The validator then limits
        // which days in that range are selectable, using the same bounds and weekday list.
        val constraintsBuilderRange: CalendarConstraints.Builder =
            CalendarConstraints.Builder()
        constraintsBuilderRange.setStart(
            CalendarExtension.materialCalenderMillis(currentCalender)
        )
        constraintsBuilderRange.setEnd(CalendarExtension.materialCalenderMillis(dateEnd))
        constraintsBuilderRange.setOpenAt(CalendarExtension.materialCalenderMillis(currentCalender))
        constraintsBuilderRange.setValidator(
            CustomWeekdayCalenderDayValidator(
                currentCalender,
                dateEnd,
                listOfValidDays
            )
        )
        val builder: MaterialDatePicker.Builder<Long> = MaterialDatePicker.Builder.datePicker()
        builder.setCalendarConstraints(constraintsBuilderRange.build())
        builder.setTitleText(getString(R.string.select_start_date))
        builder.setTheme(R.style.MaterialCalendarTheme)
        val picker: MaterialDatePicker<Long> = builder.build()
        picker.show(childFragmentManager, picker.toString())
        picker.addOnPositiveButtonClickListener(object :
            MaterialPickerOnPositiveButtonClickListener<Long?> {
            // The value is midnight UTC of the chosen day, so it is formatted in UTC. In a zone
            // behind UTC, formatting in local time would give the previous day.
            override fun onPositiveButtonClick(int: Long?) {
                //calender will always return as UTC time zone
                val calenderUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                calenderUtc.timeInMillis = int!!
                viewModel.mPickedDate = DateHelper.format((calenderUtc as GregorianCalendar).time,"yyyyMMdd",TimeZone.getTimeZone("UTC"))
                dumpError("${int}")

            }
        })

        // The picker is dismissed after a confirm as well as a cancel, so the schedule dialog
        // reopens either way. After a cancel, mPickedDate keeps its earlier value.
        picker.addOnDismissListener {
            openScheduleDateDialog()
        }
    }
    /**
     * Workout taps are deliberately ignored on this screen.
     */
    override fun onWorkoutClicked(cell: ScheduleWorkoutInfoCell) {

    }

    /**
     * Uses the same lock gate as checkPurchaseState. Among unlocked taps, only a MEAL_PLANS entry
     * opens its details, passing its id under the EXPLORE_ITEM_CELL key plus a launch source; any
     * other type does nothing.
     */
    override fun onMealClicked(cell: ScheduleMealInfoCell) {
        val currentUser = UserRepository.getCurrentUser()
        if (currentUser?.isExploreLocked() == true) {
            if (UserRepository.getCurrentUser()?.showExplorePurchase() == true) {
                openPlanPurchase()
            } else {
                DialogPopup.setTitle(getString(R.string.pendingActivation))
                    .setMessage(getString(R.string.exploreContentSelectMessage))
                    .isCancellable(true)
                    .setNegativeButtonText(getString(R.string.okay)) {
                    }.show(childFragmentManager)
            }
        } else {
            when (cell.scheduleMeal?.main?.type) {
                ExploreEntryType.MEAL_PLANS.value -> {
                    val intent = Intent(requireContext(), MealPlanDetailsActivity::class.java)
                    intent.putExtra(
                        EXPLORE_ITEM_CELL,
                        cell.scheduleMeal?.main?.id
                    )
                    intent.putExtra(
                        "bundle_launch_source",
                        LaunchSource.EXPLORE_MEAL_SCHEDULE.value
                    )
                    startActivity(intent)
                }
            }
        }
    }

    companion object {
        const val EXPLORE_ITEM_CELL = "explore_item_cell"
        /**
         * Stores the cell as Serializable under EXPLORE_ITEM_CELL, the key that setupView reads
         * back.
         */
        fun newInstance(item: ExploreItemCell): MealScheduleDetailFragment {
            val mFragment = MealScheduleDetailFragment()
            val args = Bundle()
            args.putSerializable(EXPLORE_ITEM_CELL, item)
            mFragment.arguments = args
            return mFragment
        }
    }

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so other fragments in that
     * activity can obtain the same state, such as the picked date.
     */
    override val viewModel: MealScheduleDetailViewModel by sharedViewModel()
    override fun getLayoutRes(): Int {
        return R.layout.fragment_schedule_details
    }


    override fun statusBarColor(): Int {
        return R.color.title_view_background
    }
}
