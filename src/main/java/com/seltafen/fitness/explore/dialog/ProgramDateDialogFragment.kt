/*
 * Shows a bottom sheet where the user confirms or changes a program's start date and preferred
 * start week/day, then queues the program on the schedule. onViewCreated fills the texts and picks
 * one of four date modes from the schedule. Each mode stores the chosen date in the view model's
 * mPickedDate as yyyyMMdd and shows it as dd MMM yyyy. The date, week and day live in the view
 * model, so they outlast this sheet while a date picker is open. shouldResetPreferDay decides in
 * onDismiss whether week and day go back to 1.
 */
package com.seltafen.fitness.explore.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment

import com.seltafen.fitness.R
import com.seltafen.fitness.explore.viewmodel.ProgramScheduleDetailViewModel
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

import java.util.Calendar
import java.util.TimeZone

class ProgramDateDialogFragment : BottomSheetDialogFragment(),
    PreferredDayDialogFragment.OnPreferredDayListener {

    /**
     * NONE skips lazy locking, so this property must only be read on one thread. That holds here
     * because every access is from fragment lifecycle or click callbacks.
     */
    val viewModel: ProgramScheduleDetailViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ProgramDateDialogViewModelProvider(this, null, null)
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it must be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.dialog_schedule_date, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A cancel by back press or outside tap still runs onDismiss with the reset flag left
        // true, so week/day go back to 1.
        isCancelable = true

        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.selectStartDate)
        // isReschedule picks the update wording over the add wording, for both the info text and
        // the confirm button.
        requireView().findViewById<AppCompatTextView>(R.id.tvInfo).text = if (viewModel.isReschedule) {
            getString(R.string.updateProgramMessage)
        } else {
            getString(R.string.addProgramMessage)
        }
        requireView().findViewById<AppCompatButton>(R.id.btnPurchase).text = if (viewModel.isReschedule) {
            getString(R.string.updateSchedule)
        } else {
            getString(R.string.addToSchedule)
        }
        setupPreferStart()

        // The order of these checks sets the priority: fixed start, then weekday start, then
        // minimum start, then today. A schedule matching several uses the first. A null
        // mExploreSchedule fails every check and falls to today.
        if (viewModel.mExploreSchedule?.hasFixedStartDate() == true) {
            configFixedStart()
        } else if (viewModel.mExploreSchedule?.hasWeekdayStart() == true) {
            configWeekdayStart()
        } else if (viewModel.mExploreSchedule?.hasMinStartDate() == true) {
            configMinStart()
        } else {
            configTodayStart()
        }

        setupListeners()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The flag stays true unless the confirm button or a date tap cleared it. So only a plain
        // close or cancel resets the picked week and day to 1.
        if (shouldResetPreferDay) {
            viewModel.mPickedWeek = 1
            viewModel.mPickedDay = 1
            shouldResetPreferDay = true
        }
    }


    private fun setupPreferStart() {
        // Both the trainer setting and the schedule must allow a preferred start. Otherwise the
        // message and its edit icon are passed to Visibility with false.
        if (TrainerRepository.getTrainer()?.isWorkoutOffsetScheduleEnabled() == true
            && viewModel.mExploreSchedule?.canPreferStart() == true
        ) {
            Visibility(
                true,
                requireView().findViewById<AppCompatTextView>(R.id.tvPreferredDayMessage),
                requireView().findViewById<AppCompatImageView>(R.id.tvPreferredDayEdit)
            )

            changePreferredDayString()

        } else {
            Visibility(
                false,
                requireView().findViewById<AppCompatTextView>(R.id.tvPreferredDayMessage),
                requireView().findViewById<AppCompatImageView>(R.id.tvPreferredDayEdit)
            )
        }
    }

    /**
     * Shared between onDismiss and the click handlers; a handler sets it to false before it
     * dismisses so the picked week/day survive.
     */
    var shouldResetPreferDay: Boolean = true

    private fun setupListeners() {
        requireView().findViewById<AppCompatButton>(R.id.btnPurchase).setSafeOnClickListener {
            // The flag is cleared before the dismiss so onDismiss keeps the week/day chosen for
            // this scheduling.
            shouldResetPreferDay = false
            viewModel.enqueueScheduleProgram(
                startDate = viewModel.mPickedDate
            )
            dismissAllowingStateLoss()
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setSafeOnClickListener {
            // Clearing the picked date makes the next opening compute its default again; the reset
            // flag stays true, so week/day reset as well.
            viewModel.mPickedDate = ""
            dismissAllowingStateLoss()
        }

        requireView().findViewById<AppCompatImageView>(R.id.tvPreferredDayEdit).setSafeOnClickListener {
            openPreferDayPicker()
            // show() only queues the picker, so this redraw uses the current values. The user's
            // choice is shown later through onPreferredDaySelected.
            changePreferredDayString()
        }
    }

    private fun openPreferDayPicker() {
        // Without a schedule, the picker gets a duration of 7 and the week duration type.
        val duration = viewModel.mExploreSchedule?.duration ?: 7
        val durationType = viewModel.mExploreSchedule?.durationType ?: DurationType.WEEK.value
        PreferredDayDialogFragment.newInstance(
            duration,
            durationType,
            viewModel.mPickedWeek,
            viewModel.mPickedDay
        )
            .show(childFragmentManager, PreferredDayDialogFragment::class.java.name)
    }

    private fun configWeekdayStart() {
        // A missing weekday_start defaults to 1.
        val weekday = viewModel.mExploreSchedule?.weekday_start ?: 1

        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val min = viewModel.mExploreSchedule?.min_start?.toLongOrNull() ?: 0L
        val computedStart = PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0L
        val currentDate = DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull() ?: 0L

        // yyyyMMdd values compare as plain numbers in date order, so the largest of min_start, the
        // active plan's start and today is the latest date. A missing or unparsable value becomes
        // 0 and never wins while any other is present.
        val lastDate = Math.max(min, Math.max(computedStart, currentDate))
        cal.time = DateHelper.parse("yyyyMMdd", lastDate.toString())

        //lets find out the first x day of the month
        val dayOfMonth = CustomWeekdayCalenderDayValidator.getFirstXDayOfMonth(
            lastDate.toString(),
            listOf(weekday)
        )
        val tempCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        tempCal.time = DateHelper.parse("yyyyMMdd", dayOfMonth)
        // cal now holds the date returned by getFirstXDayOfMonth for lastDate and the weekday,
        // replacing the lastDate set above.
        cal.timeInMillis = tempCal.timeInMillis

        // A date already picked, for example after returning from the weekday picker, wins over
        // the computed one. If it fails to parse, the computed date is shown instead.
        val dateTitle = if (viewModel.mPickedDate.isEmpty()) {
            DateHelper.parseDate(cal.time, "dd MMM yyyy")
        } else {
            DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", viewModel.mPickedDate)
                ?: DateHelper.parseDate(cal.time, "dd MMM yyyy")
        }
        // Converting the shown title back keeps mPickedDate in yyyyMMdd. If the conversion fails
        // it becomes empty.
        viewModel.mPickedDate = DateHelper.formatDate("dd MMM yyyy", "yyyyMMdd", dateTitle) ?: ""

        requireView().findViewById<AppCompatTextView>(R.id.tvDate).text = dateTitle
        requireView().findViewById<AppCompatTextView>(R.id.tvDate)
            .setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_edit_pencil_white,
                0
            )

        requireView().findViewById<AppCompatTextView>(R.id.tvStart).text =
            getString(R.string.select_start_date)
        requireView().findViewById<AppCompatTextView>(R.id.tvStart)
            .setTextColor(ConfigUtils.getWorkoutColor())
        // Tapping the date keeps week/day, asks the view model for the weekday picker and closes
        // this sheet.
        requireView().findViewById<AppCompatTextView>(R.id.tvDate).setSafeOnClickListener {
            shouldResetPreferDay = false
            viewModel.openWeekdayDatePicker()
            dismissAllowingStateLoss()
        }
    }


    private fun configTodayStart() {

        // With nothing picked yet the default is today. A picked date that fails to parse also
        // falls back to today.
        val todayTitle = if (viewModel.mPickedDate.isEmpty()) {
            DateHelper.getCurrentDate("dd MMM yyyy")
        } else {
            DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", viewModel.mPickedDate)
                ?: DateHelper.getCurrentDate("dd MMM yyyy")
        }
        viewModel.mPickedDate = DateHelper.formatDate("dd MMM yyyy", "yyyyMMdd", todayTitle) ?: ""
        requireView().findViewById<AppCompatTextView>(R.id.tvDate).text = todayTitle
        requireView().findViewById<AppCompatTextView>(R.id.tvDate)
            .setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_edit_pencil_white,
                0
            )

        requireView().findViewById<AppCompatTextView>(R.id.tvStart).text =
            getString(R.string.select_start_date)
        requireView().findViewById<AppCompatTextView>(R.id.tvDate).setSafeOnClickListener {
            shouldResetPreferDay = false
            viewModel.openDatePicker()
            dismissAllowingStateLoss()
        }
    }

    private fun configMinStart() {
        // A picked date is used as-is, without a check against min_start. Otherwise the latest of
        // min_start, plan start and today is used, as in configWeekdayStart.
        val startDate = if (viewModel.mPickedDate.isNotEmpty()) {
            viewModel.mPickedDate
        } else {
            val min = viewModel.mExploreSchedule?.min_start?.toLongOrNull() ?: 0L
            val computedStart = PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0L
            val currentDate = DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull() ?: 0L
            Math.max(min, Math.max(computedStart, currentDate)).toString()
        }
        viewModel.mPickedDate = startDate

        // If startDate cannot be formatted, formatDate's result is shown unchanged.
        requireView().findViewById<AppCompatTextView>(R.id.tvDate).text =
            DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", startDate)
        requireView().findViewById<AppCompatTextView>(R.id.tvDate)
            .setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_edit_pencil_white,
                0
            )

        requireView().findViewById<AppCompatTextView>(R.id.tvStart).text =
            getString(R.string.select_start_date)
        requireView().findViewById<AppCompatTextView>(R.id.tvDate).setSafeOnClickListener {
            shouldResetPreferDay = false
            viewModel.openDatePicker()
            dismissAllowingStateLoss()
        }
    }


    private fun configFixedStart() {
        // Unlike the weekday mode, this calendar uses the default time zone, both here and in the
        // comparison below.
        val selectedCal = Calendar.getInstance()
        selectedCal.time = DateHelper.parse("yyyyMMdd", viewModel.mExploreSchedule?.fixed_start)

        val date = DateHelper.formatDate(
            "yyyyMMdd",
            "dd MMM yyyy",
            viewModel.mExploreSchedule?.fixed_start
        )

        // The raw fixed_start is stored even when formatting it for display failed.
        viewModel.mPickedDate = viewModel.mExploreSchedule?.fixed_start ?: ""
        requireView().findViewById<AppCompatTextView>(R.id.tvDate).text = date
        // No edit drawable and no click listener are set, so a fixed start date cannot be changed
        // from this sheet.
        requireView().findViewById<AppCompatTextView>(R.id.tvDate)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        // A fixed date earlier than now reads as started on; a later one reads as starts on.
        requireView().findViewById<AppCompatTextView>(R.id.tvStart).text =
            if (selectedCal.before(
                    Calendar.getInstance()
                )
            ) getString(R.string.startedOn) else getString(R.string.startsOn)
    }


    /**
     * Callback from the PreferredDayDialogFragment child; it stores the choice in the view model
     * and redraws the message.
     */
    override fun onPreferredDaySelected(weekValue: Int, dayValue: Int) {
        viewModel.mPickedWeek = weekValue
        viewModel.mPickedDay = dayValue
        changePreferredDayString()
    }

    private fun changePreferredDayString() {
        // Week 1, day 1 is the default pair. It uses the custom template and shows only the
        // capitalized day label and 1. Any other pair, e.g. week 2 day 3, gives the capitalized
        // week label, 2, two spaces (the literal space plus the inserted one), the day label and
        // 3.
        val hasZeroWeek = viewModel.mPickedWeek == 1 && viewModel.mPickedDay == 1
        var weekMessage = ""
        if (hasZeroWeek) {
            weekMessage = "${getString(R.string.day).capitalize()} ${viewModel.mPickedDay}"
        } else {
            weekMessage = ("${getString(R.string.week).capitalize()} ${viewModel.mPickedWeek}" +
                    " ${" "}${getString(R.string.day).capitalize()} ${viewModel.mPickedDay}")
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvPreferredDayMessage).text = run {
            val message = getString(
                if (hasZeroWeek) R.string.preferredStartDayMessageCustom else R.string.preferredStartDayMessage,
                weekMessage
            )
            val ss = SpannableString(message)
            val intersectString = weekMessage
            // weekMessage is looked up inside the formatted template; if the template does not
            // contain it, index is -1 and no span is added.
            val index = ss.indexOf(intersectString)
            if (index != -1) {
                run {
                    val typeface =
                        ResourcesCompat.getFont(requireContext(), R.font.montserratbold)
                    // Bold font and black color are applied only when the font loads; the
                    // underline below is added whenever the text was found.
                    typeface?.let {
                        val typefaceSpan =
                            CustomTypefaceSpan("", it)
                        ss.setSpan(
                            typefaceSpan,
                            index,
                            index + intersectString.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        ss.setSpan(
                            ForegroundColorSpan(Color.BLACK),
                            index,
                            index + intersectString.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                }
                val underLineSpan = UnderlineSpan()
                ss.setSpan(
                    underLineSpan,
                    index,
                    index + intersectString.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            ss
        }
        // The same week/day text is passed to makeLinks in black, paired with a
        // ProgramPreferredDayLinkNoOpClickListener.
        requireView().findViewById<AppCompatTextView>(R.id.tvPreferredDayMessage)
            .makeLinks(Color.BLACK, weekMessage to ProgramPreferredDayLinkNoOpClickListener())
    }
}
