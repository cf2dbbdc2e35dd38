/*
 * Shows a bottom sheet where the user picks a start date for the meal schedule held in a shared
 * MealScheduleDetailViewModel, then enqueues that schedule. On view creation it sets labels for
 * adding or rescheduling, shows the preferred week/day row when the trainer and schedule allow it,
 * and picks one start mode: fixed date, weekday, minimum date or today. Each mode writes the
 * chosen date into viewModel.mPickedDate as yyyyMMdd, and the purchase button passes that value to
 * enqueueScheduleProgram. Tapping the date closes the sheet and asks the view model to open a
 * picker, and shouldResetPreferDay tells onDismiss whether to keep the picked week and day.
 */
package com.seltafen.fitness.explore.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.viewmodel.MealScheduleDetailViewModel
import com.seltafen.fitness.modules.profile.utils.DurationType
import com.seltafen.fitness.support.extension.makeLinks
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.CustomWeekdayCalenderDayValidator
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.model.explorehome.canPreferStart
import com.seltafen.repository.model.explorehome.hasFixedStartDate
import com.seltafen.repository.model.explorehome.hasMinStartDate
import com.seltafen.repository.model.explorehome.hasWeekdayStart
import com.seltafen.repository.util.ConfigUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Calendar
import java.util.TimeZone

/**
 * Implements OnPreferredDayListener so the child PreferredDayDialogFragment can report the chosen
 * week and day back through onPreferredDaySelected.
 */
class MealScheduleDateDialogFragment : BottomSheetDialogFragment(),
    PreferredDayDialogFragment.OnPreferredDayListener {

    /**
     * While true, dismissing the sheet resets the picked week and day to 1. The purchase and
     * date-tap handlers set it to false before dismissing, so the preferred day is kept for the
     * request or the next picker.
     */
    var shouldResetPreferDay = true
    /**
     * The view model is shared with the host, so mPickedDate, mPickedWeek and mPickedDay outlive
     * this sheet when it is dismissed for a date picker and opened again.
     */
    val viewModel: MealScheduleDetailViewModel by sharedViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_schedule_date, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true

        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
            getString(R.string.selectStartDate)

        requireView().findViewById<AppCompatTextView>(R.id.tvInfo).text =
            if(viewModel.isReschedule){
            getString(R.string.updateMealPlanMessage)
        }else{
            getString(R.string.addMealPlanMessage)
        }

        requireView().findViewById<AppCompatButton>(R.id.btnPurchase).text = if(viewModel.isReschedule)
            getString(R.string.updateSchedule)
        else
            getString(R.string.addToSchedule)

        setupPreferStart()

        requireView().findViewById<AppCompatTextView>(R.id.tvStart).setTextColor(ConfigUtils.getMealColor())

        // The first matching branch wins, so a schedule that has both a fixed start and a weekday
        // start uses the fixed date. A null mExploreSchedule fails every check and falls through
        // to the today start.
        when {
            viewModel.mExploreSchedule?.hasFixedStartDate() == true -> configFixedStart()

            viewModel.mExploreSchedule?.hasWeekdayStart() == true -> configWeekdayStart()

            viewModel.mExploreSchedule?.hasMinStartDate() == true -> configMinStart()

            else -> configTodayStart()
        }
        setupListeners()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The close button leaves the flag true, so closing discards the preferred day, while
        // purchase and date taps keep it.
        if (shouldResetPreferDay) {
            viewModel.mPickedWeek = 1
            viewModel.mPickedDay = 1
            shouldResetPreferDay = true
        }
    }

    private fun setupPreferStart() {
        val trainer = TrainerRepository.getTrainer()
        // The preferred-day row is shown only when the trainer enables meal offset scheduling and
        // the schedule itself allows a preferred start; otherwise both the message and the edit
        // icon are hidden.
        if (trainer?.isMealOffsetScheduleEnabled() == true && viewModel.mExploreSchedule?.canPreferStart() == true) {
            Visibility(
                true,
                requireView().findViewById<AppCompatTextView>(R.id.tvPreferredDayMessage),
                requireView().findViewById<AppCompatImageView>(R.id.tvPreferredDayEdit)
            )
            changePreferredDayString()
        } else
            Visibility(
                false,
                requireView().findViewById<AppCompatTextView>(R.id.tvPreferredDayMessage),
                requireView().findViewById<AppCompatImageView>(R.id.tvPreferredDayEdit)
            )
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatButton>(R.id.btnPurchase).setSafeOnClickListener {
            shouldResetPreferDay = false
            // mPickedDate holds the yyyyMMdd value stored by whichever config method ran in
            // onViewCreated, or a value a picker wrote later.
            viewModel.enqueueScheduleProgram(startDate = viewModel.mPickedDate)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setSafeOnClickListener {
            // Clearing the picked date makes the next opening of the sheet compute its default
            // date again instead of reusing this choice.
            viewModel.mPickedDate = ""
            dismissAllowingStateLoss()
        }

        requireView().findViewById<AppCompatImageView>(R.id.tvPreferredDayEdit)
            .setSafeOnClickListener {
                openPreferDayPicker()
                // show() commits the child dialog asynchronously, so this refresh uses the current
                // week and day; new values arrive later through onPreferredDaySelected.
                changePreferredDayString()
            }
    }

    private fun openPreferDayPicker() {
        // Without a schedule, the picker gets a duration of 7 in week units.
        PreferredDayDialogFragment.newInstance(
            viewModel.mExploreSchedule?.duration ?: 7,
            viewModel.mExploreSchedule?.durationType ?: DurationType.WEEK.value,
            viewModel.mPickedWeek,
            viewModel.mPickedDay
        ).show(
            childFragmentManager,
            PreferredDayDialogFragment::class.java.name
        )
    }

    private fun configWeekdayStart() {
        // A missing weekday_start falls back to 1 before it is handed to the weekday validator.
        val weekdayStartInt = viewModel.mExploreSchedule?.weekday_start ?: 1
        val startDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val minStartLong = viewModel.mExploreSchedule?.min_start?.toLongOrNull() ?: 0L
        val planStartDateLong =
            PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0L
        val todayDateLong =
            DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull() ?: 0L
        // Because yyyyMMdd values are fixed width with the year first, comparing them as longs
        // follows calendar order. The latest of minimum start, active plan start and today wins,
        // and a value that does not parse counts as 0, so it wins only if all three fail.
        val greatestDateWithLong =
            maxOf(minStartLong, planStartDateLong, todayDateLong)
        startDateCalendar.time = DateHelper.parse("yyyyMMdd", greatestDateWithLong.toString())
        val firstXDayOfMonth =
            CustomWeekdayCalenderDayValidator.getFirstXDayOfMonth(
                greatestDateWithLong.toString(),
                listOf(weekdayStartInt)
            )
        // The first matching weekday found from the greatest date replaces the calendar's time, so
        // the default shown is that weekday and not the raw greatest date.
        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            time = DateHelper.parse("yyyyMMdd", firstXDayOfMonth)
        }.also {
            startDateCalendar.timeInMillis = it.timeInMillis
        }
        var startDateStr = ""
        // A date already picked takes precedence over the computed weekday. If it cannot be
        // reformatted, the computed date is used instead.
        if (viewModel.mPickedDate.isEmpty()) {
            startDateStr = DateHelper.parseDate(startDateCalendar.time, "dd MMM yyyy") ?: ""
        } else {
            DateHelper.formatDate(
                "yyyyMMdd",
                "dd MMM yyyy",
                viewModel.mPickedDate
            )?.let {
                startDateStr = it
            } ?: kotlin.run {
                startDateStr = DateHelper.parseDate(startDateCalendar.time, "dd MMM yyyy") ?: ""
            }
        }
        // The display string is converted back to yyyyMMdd, so mPickedDate always holds storage
        // format here, or empty if formatting fails.
        viewModel.mPickedDate =
            DateHelper.formatDate("dd MMM yyyy", "yyyyMMdd", startDateStr) ?: ""

        requireView().findViewById<AppCompatTextView>(R.id.tvDate).apply {
            text = startDateStr
            setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_edit_pencil_white, 0
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvStart).text =
                getString(R.string.select_start_date)
            // A date tap hands off to the view model's weekday-restricted picker and closes this
            // sheet without resetting the preferred day.
            setSafeOnClickListener {
                shouldResetPreferDay = false
                viewModel.openWeekdayDatePicker()
                dismissAllowingStateLoss()
            }
        }
    }

    private fun configTodayStart() {
        var startDateStr = ""
        // Same pattern as the weekday start, but the default is today's date and no earliest-date
        // rule applies.
        if (viewModel.mPickedDate.isEmpty()) {
            startDateStr = DateHelper.getCurrentDate("dd MMM yyyy")
        } else {
            DateHelper.formatDate(
                "yyyyMMdd",
                "dd MMM yyyy",
                viewModel.mPickedDate
            )?.let {
                startDateStr = it
            } ?: kotlin.run {
                startDateStr = DateHelper.getCurrentDate("dd MMM yyyy")
            }
        }
        viewModel.mPickedDate =
            DateHelper.formatDate("dd MMM yyyy", "yyyyMMdd", startDateStr) ?: ""

        requireView().findViewById<AppCompatTextView>(R.id.tvDate).apply {
            text = startDateStr
            setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_edit_pencil_white, 0
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvStart).text =
                getString(R.string.select_start_date)
            setSafeOnClickListener {
                shouldResetPreferDay = false
                viewModel.openDatePicker()
                dismissAllowingStateLoss()
            }
        }
    }

    private fun configMinStart() {
        // Unlike the other modes, an existing pick is kept as-is without being reformatted or
        // checked against the minimum date.
        val startDate: String = if (viewModel.mPickedDate.isNotEmpty()) {
            viewModel.mPickedDate
        } else {
            val minStartDateLong = viewModel.mExploreSchedule?.min_start?.toLongOrNull() ?: 0L
            val planStartDateLong =
                PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0L
            val todayDateLong =
                DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull() ?: 0L
            // For example, if the minimum start is ten days after today and there is no active
            // plan, the minimum start is chosen. If nothing parses, the string "0" is stored.
            maxOf(minStartDateLong, planStartDateLong, todayDateLong).toString()
        }

        viewModel.mPickedDate = startDate

        requireView().findViewById<AppCompatTextView>(R.id.tvDate).apply {
            text = DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", startDate)
            setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_edit_pencil_white, 0
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvStart).text =
                getString(R.string.select_start_date)
            setSafeOnClickListener {
                shouldResetPreferDay = false
                viewModel.openDatePicker()
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * A fixed start gets no pencil icon and no click listener, so the user can only confirm the
     * given date, and the title becomes the add-to-schedule text.
     */
    private fun configFixedStart() {
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
            getString(R.string.addToSchedule)
        val startDate = Calendar.getInstance()
        startDate.time = DateHelper.parse("yyyyMMdd", viewModel.mExploreSchedule?.fixed_start)

        val fixedStartDate =
            DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", viewModel.mExploreSchedule?.fixed_start)

        viewModel.mPickedDate = viewModel.mExploreSchedule?.fixed_start ?: ""

        requireView().findViewById<AppCompatTextView>(R.id.tvDate).apply {
            text = fixedStartDate
            setCompoundDrawablesWithIntrinsicBounds(
                0, 0, 0, 0
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvStart).text =
                if (startDate.before(Calendar.getInstance())) getString(R.string.startedOn) else getString(
                    R.string.startsOn
                )
        }
    }

    /**
     * Called by the child picker; it stores the values in the shared view model so purchase and
     * later reopenings see them.
     */
    override fun onPreferredDaySelected(weekValue: Int, dayValue: Int) {
        viewModel.mPickedWeek = weekValue
        viewModel.mPickedDay = dayValue
        changePreferredDayString()
    }

    private fun changePreferredDayString() {
        // Week 1, day 1 counts as the default and uses the custom message with only "Day 1". For
        // example, week 2, day 3 produces the week-and-day form with both numbers.
        val defaultDay =
            (viewModel.mPickedWeek == 1) && (viewModel.mPickedDay == 1)

        val highlightSubheading = if (defaultDay)
            "${getString(R.string.day).capitalize()} ${viewModel.mPickedDay}"
        else
            "${getString(R.string.week).capitalize()} ${viewModel.mPickedWeek} " +
                    " ${getString(R.string.day).capitalize()} ${viewModel.mPickedDay}"

        val tv = requireView().findViewById<AppCompatTextView>(R.id.tvPreferredDayMessage)
        val starts: Int
        val ends: Int
        val fullMessage = getString(
            if (defaultDay) R.string.preferredStartDayMessageCustom else R.string.preferredStartDayMessage,
            highlightSubheading
        )
        val spannable = SpannableString(fullMessage)
        // indexOf finds the formatted subheading inside the localized message. If a translation
        // does not contain it, indexOf returns -1 and no styling is applied.
        starts = spannable.indexOf(highlightSubheading)
        if (starts != -1) {
            ends = starts + highlightSubheading.length
            val typeface = ResourcesCompat.getFont(requireContext(), R.font.montserratbold)
            // The bold font and black color are applied only when the font resource loads, while
            // the underline is applied in every case where the text was found.
            if (typeface != null) {
                spannable.setSpan(
                    CustomTypefaceSpan("", typeface),
                    starts, ends
                    , Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(Color.BLACK),
                    starts, ends
                    , Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            spannable.setSpan(UnderlineSpan(), starts, ends, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        tv.text = spannable

        // makeLinks receives the same highlighted text, so the span that receives the click
        // handler is the one that was styled above.
        tv.makeLinks(Color.BLACK, Pair(highlightSubheading, MealSchedulePreferredDayLinkNoOpClickListener()))

    }
}
