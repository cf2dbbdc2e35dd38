/*
 * Shows a program's schedule as a list and runs the flow that adds the program to the user's plan.
 * viewInitialization passes the ExploreItemCell from the arguments to an activity-scoped view
 * model, builds the list and its scrolling header, wires the click handlers, and then observes
 * view model streams. Those streams fill the list, refresh the bottom purchase/schedule bar and
 * open one of two date pickers. Tapping the bar leads to plan purchase, to a pending-activation
 * popup, or to ProgramDateDialogFragment, and a picked date is stored in viewModel.mPickedDate
 * before that dialog is shown again. A schedule result ends in a success popup or an auto-trial
 * popup, and each path can finish the activity with RESULT_OK.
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
import com.seltafen.fitness.explore.dialog.ProgramDateDialogFragment
import com.seltafen.fitness.explore.viewmodel.ProgramScheduleDetailViewModel
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.CustomWeekdayCalenderDayValidator
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.support.utils.dumpError
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.home.WorkoutListActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.planLoggableEndDate
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse
import com.seltafen.repository.util.AnalyticsUtils
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import java.io.Serializable
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlin.math.max
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Implements ScheduleDetailInteractionListener so the list adapter can send meal and workout taps
 * back to this fragment. The adapter is built with `this` as its listener.
 */
class ProgramScheduleDetailFragment :
    BaseFragment<ProgramScheduleDetailViewModel>(),
    FragmentNavigation,
    ScheduleDetailAdapter.ScheduleDetailInteractionListener {

    /**
     * Holds the list adapter. It is null until setupRecyclerView runs, so the observers and the
     * scroll listener reach it through ?. and do nothing while it is unset.
     */
    var mListAdapter: ScheduleDetailAdapter? = null
    override fun getLayoutRes(): Int {
        return R.layout.fragment_schedule_details
    }

    /**
     * The order matters. setupView hands the explore cell to the view model before any observer is
     * attached, because setupPurchaseView compares against viewModel.mExploreCell whenever the
     * profile or cell-list streams emit.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
        setupListener()
        setupViewModelObserver()
    }

    private fun setupViewModelObserver() {
        // Each user profile emission re-evaluates the purchase bar, since showExplorePurchase and
        // the lock state come from the current user.
        viewModel.mUserProfileLive.observe(viewLifecycleOwner) {
            setupPurchaseView()
        }
        viewModel.loader.observe(viewLifecycleOwner, EventObserver { Visibility(it, requireView().findViewById<ProgressBar>(R.id.loader)) }
        )

        // When a new cell list arrives, the adapter is refilled, the purchase layout is revealed
        // and the bar is recomputed for the current plan state.
        viewModel.mCellListLive.observe(viewLifecycleOwner, EventObserver { it1 ->
            mListAdapter?.updateItems(it1)
            Visibility(true, requireView().findViewById<View>(R.id.layoutPurchase))
            setupPurchaseView()
        })

        // Only Success and Failure are handled here; any other DataState emitted on this stream is
        // ignored.
        viewModel.mScheduleProgramResponseLive.observe(
            viewLifecycleOwner,
            EventObserver {
                if (it is DataState.Success) {
                    // An empty or null autotrial means there is nothing more to schedule, so the
                    // user sees the final success popup. Otherwise the user is offered the
                    // auto-trial program named by that value.
                    if (it.data.autotrial.isNullOrEmpty()) {
                        showSuccessDialogAndExit()
                    } else {
                        showAutoTrialDialog(it)
                    }
                } else if (it is DataState.Failure) {
                    showLongToast(it.errorMessage)
                }
            }
        )

    // This receives the result of the auto-trial enqueue started from showAutoTrialDialog. A false
    // value leaves the screen open with no feedback.
    viewModel.mScheduleAutoTrialProgramResponse.observe(viewLifecycleOwner,
        EventObserver { success ->
            if (success) {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        })

        viewModel.mDialogDatePickerLive.observe(
            viewLifecycleOwner, EventObserver { show ->
                if (show) {
                    // The argument is only checked for emptiness inside openDatePickerDialog. The
                    // lower bound itself is read again from viewModel.mExploreSchedule.
                    openDatePickerDialog(viewModel.mExploreSchedule?.min_start)
                }
            }
        )

        viewModel.mDialogWeekdayPickerLive.observe(
            viewLifecycleOwner, EventObserver { show ->
                if (show) {
                    openWeekdayDatePickerDialog()
                }
            }
        )
    }

    /**
     * Builds a non-cancellable yes/no popup. "No" finishes with RESULT_OK, because the main
     * program was already scheduled. "Yes" enqueues the autotrial program with the
     * reschedule-style flag set to true.
     */
    private fun showAutoTrialDialog(it: DataState.Success<ExploreScheduleProgramResponse>) {
        DialogPopup.setTitle(context?.keyToString("scheduleAutotrialTitle") ?: "")
            .setMessage(context?.keyToString("scheduleAutotrialBody") ?: "").isCancellable(false)
            .setNegativeButtonText(getString(R.string.no)) {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
            .setPositiveButtonText(getString(R.string.yes)) {
                // Both values are yyyyMMdd strings read as numbers, so max picks the later
                // calendar day: the year digits lead, then the month, then the day. The trial
                // therefore starts no earlier than today and no earlier than the active plan's
                // start. A value that fails to parse counts as 0 and loses to the other.
                val start = max(
                    PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0,
                    DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull() ?: 0
                )
                viewModel.enqueueScheduleProgram(
                    it.data.autotrial ?: "",
                    "$start",
                    true
                )
            }.show(childFragmentManager)
    }

    /**
     * A non-cancellable popup whose only button finishes the host activity with RESULT_OK. This
     * gives the caller the same result as declining the auto-trial.
     */
    private fun showSuccessDialogAndExit() {
        DialogPopup.setTitle(getString(R.string.addToScheduleSuccessTitle))
            .setMessage(getString(R.string.programAddToScheduleSuccess)).isCancellable(false)
            .setNegativeButtonText(getString(R.string.done)) {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
            .show(childFragmentManager)
    }

    /**
     * The cell is present only when the fragment was built through newInstance. If it is missing
     * or of another type, setExploreCell is skipped and mExploreCell stays as the shared view
     * model already holds it.
     */
    private fun setupView() {
        (arguments?.getSerializable(EXPLORE_ITEM_CELL) as? ExploreItemCell)?.let {
            viewModel.setExploreCell(it)
        }
        setupRecyclerView()
    }

    /**
     * Chooses what the bottom bar shows. The first branch only relabels the purchase button.
     * Otherwise the bar has four states in priority order: this program is the active master, this
     * program is the scheduled summary, another program is scheduled in the future, or nothing is
     * scheduled. Each state also sets viewModel.isReschedule, which the shared view model carries
     * into the scheduling flow.
     */
    private fun setupPurchaseView() {
        if (UserRepository.getCurrentUser()?.showExplorePurchase() == true) {
            requireView().findViewById<View>(R.id.layoutPurchase)
                .findViewById<AppCompatButton>(R.id.btnPurchase).setText(
                    getString(R.string.purchaseButton)
                )
        } else {
            // The active master is used as a pair. The first part is compared directly with the
            // explore id, and the second part is a summary whose id and startDate describe a
            // scheduled plan.
            val activeMaster = PlanRepository.getActivePlan()?.getActiveMaster()
            val orderItems =
                activeMaster?.first
            val summary = activeMaster?.second
            val text: CharSequence
            val actionText: CharSequence

            if (orderItems == viewModel.mExploreCell?.exploreId) {
                //program is active
                text = getString(R.string.currentProgramInfo)
                actionText = getString(R.string.updateSchedule)
                viewModel.isReschedule = true
            } else if (summary != null && summary.id == viewModel.mExploreCell?.exploreId) {
                //program is scheduled
                val info =
                    getString(R.string.planStarts) + " - " + DateHelper.formatDate(
                        "yyyyMMdd",
                        "dd MMM yyyy",
                        summary.startDate
                    )
                // The text reads as the planStarts label, then " - ", then the date formatted as
                // dd MMM yyyy. The span runs from the separator to the end, so the separator and
                // the date are set in the semibold font while the label stays regular.
                val spannable = SpannableString(info)
                val fontBold = ResourcesCompat.getFont(
                    requireContext(), R.font.montserratsemibold
                )
                // If the font resource cannot be loaded, the text is shown without the bold span.
                fontBold?.let {
                    spannable.setSpan(
                        CustomTypefaceSpan("", it),
                        spannable.indexOf(" - "),
                        spannable.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                text = spannable
                actionText = getString(R.string.updateSchedule)

                viewModel.isReschedule = true
            } else if (PlanRepository.getActivePlan()?.hasScheduleInFuture() == true) {
                //another program is added to schedule
                text = getString(R.string.otherProgramInfo)
                actionText = getString(R.string.updateSchedule)

                viewModel.isReschedule = true
            } else {
                //add new plan
                text = getString(R.string.addToSchedule)
                // A first-time add shows its label on the button itself, so no separate action
                // link text is needed.
                actionText = ""
                viewModel.isReschedule = false
            }
            // The reschedule states pass true to Visibility for the title and action link and
            // false for the button. The add state does the reverse, so only one of the two
            // presentations is shown at a time.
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
                    .findViewById<AppCompatTextView>(R.id.tvTitle).text = text
                requireView().findViewById<View>(R.id.layoutPurchase)
                    .findViewById<AppCompatTextView>(R.id.tvAction).text = actionText
                // The underline flag is OR-ed into the existing paint flags. This keeps other
                // flags and is harmless when the bar is recomputed repeatedly.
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
                    .findViewById<AppCompatButton>(R.id.btnPurchase).setText(text)
            }
        }
    }

    /**
     * The header starts transparent with a white back icon over the list's top content. The scroll
     * listener switches it to a solid white bar with the title once the top rows have scrolled
     * away.
     */
    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(context)
        mListAdapter = ScheduleDetailAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mListAdapter
        requireView().findViewById<RecyclerView>(R.id.rv).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // This is -1 (RecyclerView.NO_POSITION) when no row is fully visible, and that
                    // case falls into the transparent branch below.
                    val topPosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    // Position 2 or higher means at least the first two rows, positions 0 and 1,
                    // are no longer the first fully visible row. A value of 1 or lower keeps the
                    // transparent header.
                    if (topPosition > 1) {
                        // The title text comes from the first DetailTitleCell in the adapter,
                        // trimmed. Without such a cell the header cannot show a title, so it stays
                        // in its transparent style even when scrolled.
                        val title =
                            mListAdapter?.items?.filterIsInstance<DetailTitleCell>()
                                ?.getOrNull(0)
                        if (title != null) {
                            requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                                title.text?.trim()
                            Visibility(
                                true,
                                requireView().findViewById<AppCompatTextView>(R.id.tv_title)
                            )
                            requireView().findViewById<ConstraintLayout>(R.id.cv_header)
                                .setBackgroundColor(resources.getColor(R.color.white))
                            requireView().findViewById<AppCompatImageView>(R.id.iv_back)
                                .setImageResource(R.drawable.ic_back_black)
                            requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
                                context?.let {
                                    getDrawableWithTheme(
                                        it,
                                        R.drawable.circular_background_theme,
                                        R.style.Custom_View_Theme_WhiteWhite
                                    )
                                }
                            // Returning here skips the transparent reset below, which applies only
                            // when no title cell exists.
                            return
                        }
                        Visibility(
                            false,
                            requireView().findViewById<AppCompatTextView>(R.id.tv_title)
                        )
                        requireView().findViewById<ConstraintLayout>(R.id.cv_header)
                            .setBackgroundColor(resources.getColor(R.color.transparent))
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back)
                            .setImageResource(R.drawable.ic_back_white)
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
                            context?.let {
                                getDrawableWithTheme(
                                    it,
                                    R.drawable.circular_background_theme,
                                    R.style.Custom_View_Theme_Black50
                                )
                            }
                    } else {
                        Visibility(
                            false,
                            requireView().findViewById<AppCompatTextView>(R.id.tv_title)
                        )
                        requireView().findViewById<ConstraintLayout>(R.id.cv_header)
                            .setBackgroundColor(resources.getColor(R.color.transparent))
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back)
                            .setImageResource(R.drawable.ic_back_white)
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
                            context?.let {
                                getDrawableWithTheme(
                                    it,
                                    R.drawable.circular_background_theme,
                                    R.style.Custom_View_Theme_Black50
                                )
                            }
                    }
                }
            }
        )
        // Sets the header's starting state to match an unscrolled list, because onScrolled does
        // not run until the list first scrolls or lays out.
        Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.tv_title))
        requireView().findViewById<ConstraintLayout>(R.id.cv_header)
            .setBackgroundColor(resources.getColor(R.color.transparent))
        requireView().findViewById<AppCompatImageView>(R.id.iv_back)
            .setImageResource(R.drawable.ic_back_white)
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
            context?.let {
                getDrawableWithTheme(
                    it,
                    R.drawable.circular_background_theme,
                    R.style.Custom_View_Theme_Black50
                )
            }
    }

    /**
     * The purchase button and the underlined action text both lead to checkPurchaseState. This
     * means the reschedule link and the add button share the same gating.
     */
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
     * Locked users who may buy are sent to plan purchase, and locked users who may not buy get an
     * informational popup whose OK button does nothing. Any other user, including a null current
     * user, goes straight to the schedule date dialog.
     */
    private fun checkPurchaseState() {
        val user = UserRepository.getCurrentUser()
        if (user?.isExploreLocked() == true) {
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

    private fun openScheduleDateDialog() {
        // Shown on the parent fragment manager under the class name as tag. Every picker path ends
        // by calling this again, so the dialog can read the freshly stored viewModel.mPickedDate.
        ProgramDateDialogFragment().show(parentFragmentManager, ProgramDateDialogFragment::class.java.name)
    }

    /**
     * Logs the analytics event before launching, and flags the purchase screen with
     * planFromExplore so it can tell this entry point apart.
     */
    private fun openPlanPurchase() {
        AnalyticsUtils.logEvent(
            "screen_launched_explore_plans",
            hashMapOf(
                "source" to "app"
            )
        )
        val intent = Intent(requireActivity(), PlanPurchaseActivity::class.java)
        intent.putExtra("planFromExplore", true)
        startActivity(intent)
    }

    /**
     * Builds a framework date picker whose range is from the program's earliest start to the
     * plan's loggable end. Example: if min_start is later than both today and the plan start, the
     * picker opens on min_start and earlier days cannot be chosen. With an empty minStart, both
     * the opening and the minimum day are the current moment.
     */
    private fun openDatePickerDialog(minStart: String?) {
        val mCalendar = Calendar.getInstance()
        if (!minStart.isNullOrEmpty()) {
            // Despite its name, this Long is the latest of three lower bounds (program min_start,
            // plan start, today), all compared as yyyyMMdd numbers. It becomes the first
            // selectable day.
            val maxDate = max(
                viewModel.mExploreSchedule?.min_start?.toLongOrNull() ?: 0,
                max(
                    PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0,
                    DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull() ?: 0
                )
            )
            mCalendar.time = DateHelper.parse("yyyyMMdd", maxDate.toString())
        }
        // A different variable from the Long above, whose scope ended with the if block. This
        // Calendar is the upper limit of the picker.
        val maxDate: Calendar = Calendar.getInstance()

        // With no loggable end date, the limit becomes today plus the user's duration in days. A
        // null user or duration adds 0, so today becomes the last selectable day.
        PlanRepository.getActivePlan()?.plan?.planLoggableEndDate()?.let {
            maxDate.time = DateHelper.parse("yyyyMMdd", it)
        } ?: kotlin.run {
            CalendarExtension.addField(
                maxDate,
                Calendar.DAY_OF_YEAR,
                UserRepository.getCurrentUser()?.user?.duration ?: 0
            )
        }
        // If the fragment has no context, the function returns and no picker is shown.
        val mDatePickerDialog = DatePickerDialog(
            context ?: return,
            R.style.CalendarDialogTheme,
            { view: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                val calendar = Calendar.getInstance()
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                viewModel.mPickedDate = DateHelper.parseDate(calendar.time, "yyyyMMdd") ?: ""
                openScheduleDateDialog()
            },
            mCalendar[Calendar.YEAR],
            mCalendar[Calendar.MONTH],
            mCalendar[Calendar.DAY_OF_MONTH]
        )
        mDatePickerDialog.datePicker.minDate = mCalendar.timeInMillis
        mDatePickerDialog.datePicker.maxDate = maxDate.timeInMillis
        mDatePickerDialog.show()
    }

    /**
     * Opens a Material picker limited to one weekday (weekday_start, or Calendar.SUNDAY when
     * unset). The calendars are in UTC because MaterialDatePicker reports selections as UTC
     * midnight milliseconds, and formatting in the same zone keeps the chosen day from shifting by
     * the local offset.
     */
    private fun openWeekdayDatePickerDialog() {
        val weekday = viewModel.mExploreSchedule?.weekday_start ?: Calendar.SUNDAY
        val startDate =
            Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // This is the same latest-of-three lower bound as in openDatePickerDialog, in yyyyMMdd
        // numeric form. The search for the first allowed weekday starts from it.
        val maxDate = max(
            viewModel.mExploreSchedule?.min_start?.toLongOrNull() ?: 0,
            max(
                PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0,
                DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull() ?: 0
            )
        )
        startDate.time = DateHelper.parse("yyyyMMdd", maxDate.toString())
        val firstDate = CustomWeekdayCalenderDayValidator.getFirstXDayOfMonth(
            maxDate.toString(),
            listOf(weekday)
        )
        val start =
            Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        start.time = DateHelper.parse("yyyyMMdd", firstDate)
        // The range start is moved to the first matching weekday returned by getFirstXDayOfMonth,
        // replacing the parsed lower bound set just above.
        startDate.timeInMillis = start.timeInMillis

        val endDate =
            Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // endDate begins as a copy of the start. It is then replaced by the plan's loggable end
        // date, or, when there is none, pushed 101 days past the weekday start.
        endDate.timeInMillis = startDate.timeInMillis
        PlanRepository.getActivePlan()?.plan?.planLoggableEndDate()?.let {
            endDate.time = DateHelper.parse("yyyyMMdd", it)
        } ?: kotlin.run {
            CalendarExtension.addField(
                endDate,
                Calendar.DAY_OF_YEAR,
                101
            )
        }
        val datePicker =
            MaterialDatePicker.Builder.datePicker()
        val constraintsBuilderRange =
            CalendarConstraints.Builder()
        constraintsBuilderRange.setStart(CalendarExtension.materialCalenderMillis(startDate))
        constraintsBuilderRange.setEnd(CalendarExtension.materialCalenderMillis(endDate))
        constraintsBuilderRange.setOpenAt(CalendarExtension.materialCalenderMillis(startDate))
        // The validator receives the same start, end and weekday list as the range, so the day
        // check agrees with the bounds set above.
        constraintsBuilderRange.setValidator(
            CustomWeekdayCalenderDayValidator(
                startDate,
                endDate,
                listOf(weekday)
            )
        )
        datePicker.setCalendarConstraints(constraintsBuilderRange.build())
        datePicker.setTitleText(getString(R.string.select_start_date))
        datePicker.setTheme(R.style.MaterialCalendarTheme)
        val materialDatePicker = datePicker.build()
        materialDatePicker.show(childFragmentManager, materialDatePicker.toString())
        // Positive-button listeners run before the picker dismisses itself. This stores
        // mPickedDate before the dismiss listener below opens the schedule dialog.
        materialDatePicker.addOnPositiveButtonClickListener(
            object : MaterialPickerOnPositiveButtonClickListener<Long> {
                override fun onPositiveButtonClick(l: Long) {
                    val myTimeZone =
                        Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    myTimeZone.timeInMillis = l
                    viewModel.mPickedDate = DateHelper.format(
                        (myTimeZone as GregorianCalendar).time,
                        "yyyyMMdd",
                        TimeZone.getTimeZone("UTC")
                    )
                    dumpError(l.toString())
                }
            }
        )
        // This runs on every dismissal, including cancel. In that case the schedule dialog reopens
        // with whatever date was stored before.
        materialDatePicker.addOnDismissListener {
            openScheduleDateDialog()
        }
    }

    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so other fragments in that
     * activity see the same mPickedDate, isReschedule and explore cell.
     */
    override val viewModel: ProgramScheduleDetailViewModel by sharedViewModel()
    override fun statusBarColor(): Int {
        return R.color.title_view_background
    }

    companion object {
        const val EXPLORE_ITEM_CELL = "explore_item_cell"

        /**
         * Stores the cell as a Serializable under EXPLORE_ITEM_CELL, the key that setupView reads
         * back.
         */
        fun newInstance(
            item: ExploreItemCell
        ) =
            ProgramScheduleDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXPLORE_ITEM_CELL, item)
                }
            }
    }

    override fun onMealClicked(cell: ScheduleMealInfoCell) {
    }

    /**
     * Uses the same lock gating as checkPurchaseState. An unlocked user with a single workout,
     * meaning no "other" entries and no alternates on main, goes straight to its detail screen.
     * Any choice between workouts opens the list screen instead.
     */
    override fun onWorkoutClicked(cell: ScheduleWorkoutInfoCell) {
        val user = UserRepository.getCurrentUser()
        if (user?.isExploreLocked() == true) {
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
            if (cell.scheduleWorkout?.other.isNullOrEmpty()) {
                if (cell.scheduleWorkout?.main?.alternates.isNullOrEmpty()
                ) {
                    // The detail screen gets the main workout's id and dtype, today's date in
                    // yyyyMMdd, and "explore" as the source.
                    val intent = Intent(requireContext(), WorkoutDetailActivity::class.java)
                    intent.putExtra("workoutId", cell.scheduleWorkout?.main?.id)
                    intent.putExtra("selectedDate", DateHelper.getCurrentDate("yyyyMMdd"))
                    intent.putExtra("workout_type", cell.scheduleWorkout?.main?.dtype)
                    intent.putExtra("workoutSource", "explore")
                    startActivity(intent)
                    return
                }
            }

            // Both selectedDate and dayId are set to today's yyyyMMdd. The title joins the
            // weekTitle label, the week number, a bullet and the day title, each separated by a
            // space. The cell list is built by the view model from this scheduleWorkout.
            cell.scheduleWorkout?.run {
                val selectedDate = DateHelper.getCurrentDate("yyyyMMdd")
                val intent = Intent(requireActivity(), WorkoutListActivity::class.java)
                intent.putExtra(
                    "key_workout_cells",
                    viewModel.getWorkoutCells(this) as Serializable
                )
                intent.putExtra(
                    "selectedDate",
                    selectedDate
                )
                intent.putExtra("workoutSource", "explore")
                intent.putExtra("dayId", selectedDate)
                intent.putExtra(
                    "bundleTitle",
                    getString(R.string.weekTitle) + " " + cell.weekNo + " " + getString(R.string.bullet) + " " + cell.dayTitle
                )
                startActivity(intent)
                // The slide animations are applied right after startActivity so the list screen
                // enters from the right.
                activity?.overridePendingTransition(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left
                )
            }
        }
    }
}
