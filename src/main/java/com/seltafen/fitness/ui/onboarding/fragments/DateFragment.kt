/*
 * Shows one onboarding date question and saves the chosen date. When the view is set up, the
 * question data is loaded by its fragment index. The shared calender is seeded from the stored
 * yyyyMMdd value or a default, and the date is shown as text. Tapping the date row opens a
 * DatePickerDialog, which writes back into calender and refreshes the text. saveDataToFirestore
 * turns selectedTime into yyyyMMdd, saves it through viewModel and tells the activity to move on.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataSelected
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataUpdated
import com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments.AbstractDateFragment
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.repository.data.QuestionType
import com.seltafen.repository.data.SUBTYPES
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateFragment : AbstractDateFragment() {

    private var currentFragmentIndex: Int? = 0

    companion object {
        /**
         * The argument keys set here must match the ones read in viewInitialization and
         * finalizeKeyboardState.
         */
        fun newInstance(
            currentFragmentIndex: Int, isSkipping: Boolean = false
        ): DateFragment {
            val args = Bundle()
            args.putInt("currentFragmentIndex", currentFragmentIndex)
            args.putBoolean("is_skipping", isSkipping)
            val fragment = DateFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * The order matters: dateData must be set before its title is read, and calender must be
     * seeded before setTimeView reads it.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        currentFragmentIndex = arguments?.getInt("currentFragmentIndex", 0)
        currentFragmentIndex?.let { dateData = getData(it) }
        requireView().findViewById<AppCompatTextView>(R.id.tvHeader).text = dateData.title
        val date = getDatePerSubType(dateData)
        date?.let {
            calender.time = DateHelper.getDate(it, "yyyyMMdd")
        }
        setTimeView()
        requireView().findViewById<LinearLayout>(R.id.layout_date).setSafeOnClickListener { openDateCalender() }
        (activity as OnDataSelected).onDataSelected(true)
        finalizeKeyboardState()
    }

    private fun finalizeKeyboardState() {
        val isSkipping = arguments?.getBoolean("is_skipping", false) ?: false
        // The flag is removed after one read, so a later set-up of this view sees false and hides
        // the keyboard.
        arguments?.remove("is_skipping")
        if (!isSkipping) {
            KeyboardUtil.alwaysHideKeyboard(activity)
        }
    }

    /**
     * A non-empty value is returned as it is; viewInitialization parses it with the yyyyMMdd
     * pattern. An empty DOB gives "20000101", and any other empty subtype gives today's date.
     */
    private fun getDatePerSubType(dateData: OnBoardingViewModel.OnBoardingDataModel): String? {
        val date: String? =
            when (dateData.subType == SUBTYPES.DOB.value) {
                true -> {
                    if (dateData.value.isNotEmpty()) dateData.value
                    else {
                        // Default birth date: 1 January 2000
                        val cal = Calendar.getInstance()
                        // The day is set to 1 before the month, so the month change cannot roll
                        // over into the next month.
                        cal.set(Calendar.DATE, 1)
                        cal.set(Calendar.YEAR, 2000)
                        cal.set(Calendar.MONTH, Calendar.JANUARY)
                        DateHelper.parseDate(cal.time, "yyyyMMdd")
                    }
                }

                else -> {
                    if (dateData.value.isNotEmpty()) dateData.value
                    else {
                        val cal = Calendar.getInstance()
                        DateHelper.parseDate(cal.time, "yyyyMMdd")
                    }
                }
            }
        return date
    }

    private fun openDateCalender() {
        context?.let {
            // The dialog opens on calender's current date. Its callback gets a zero-based month,
            // which matches Calendar.MONTH.
            val datePickerDialog = DatePickerDialog(
                it,
                { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                    calender.set(Calendar.YEAR, year)
                    calender.set(Calendar.MONTH, monthOfYear)
                    calender.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    setTimeView()

                },
                calender.get(Calendar.YEAR),
                calender.get(Calendar.MONTH),
                calender.get(Calendar.DAY_OF_MONTH)
            )
            // Only the first matching branch runs. START_DATE questions get today as the earliest
            // date, and DOB questions get today as the latest. A START_DATE question with a DOB
            // subtype gets only the minimum.
            when (true) {
                dateData.type == QuestionType.START_DATE.value -> datePickerDialog.datePicker.minDate =
                    System.currentTimeMillis()

                dateData.subType != null -> {
                    if (dateData.subType == SUBTYPES.DOB.value) {
                        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
                    }
                }
                else -> {}
            }

            datePickerDialog.show()
        }
    }

    /**
     * selectedTime is set only in setTimeView, so both format methods throw if they run before
     * viewInitialization.
     */
    private lateinit var selectedTime: Date
    private fun setTimeView() {
        selectedTime = calender.time
        requireView().findViewById<AppCompatTextView>(R.id.tv_display_date).text =
            formatForDisplay()
    }

    private fun formatForDisplay(): String {
        // For example, this gives "01 Jan 2000" in an English locale.
        return DateHelper.format("dd MMM yyyy", selectedTime, Locale.getDefault())
    }

    private fun formatForFireStore(): String {
        return DateHelper.format("yyyyMMdd", selectedTime, Locale.getDefault())
    }

    lateinit var dateData: OnBoardingViewModel.OnBoardingDataModel
    /**
     * This list is cleared on each save, so it always holds one entry.
     */
    private val value = arrayListOf<String>()
    override fun getLayoutRes(): Int {
        return R.layout.fragment_date
    }

    private var calender = Calendar.getInstance()

    /**
     * Only PROFILE questions also save a profile value, and that needs a non-null subType. Every
     * type is then saved as onboarding values under dateData.id before the next step starts.
     */
    fun saveDataToFirestore() {
        value.clear()
        val dateFireStore = formatForFireStore()
        when {
            dateData.type == QuestionType.START_DATE.value -> {}
            dateData.type == QuestionType.PROFILE.value -> viewModel.saveProfileValuesInFirestore(
                dateData.subType!!,
                dateFireStore
            )

        }
        value.add(dateFireStore)

        viewModel.saveOnboardingValuesToFirestore(dateData.id, value)
        startNext()
    }

    private fun startNext() {
        (activity as OnDataUpdated).setOnDataUpdated()
    }
}
