/*
 * Shows a bottom sheet where the user confirms a start date for scheduling a meal plan. It shares
 * MealPlanDetailViewModel with its host, and the picked date is kept in mPickedDate. When the view
 * is created, configTodayStart stores the date in yyyyMMdd form and displays it as dd MMM yyyy.
 * The button schedules the plan with that date, close clears the date, and tapping the date asks
 * the view model to open a picker and then dismisses the sheet.
 */
package com.seltafen.fitness.explore.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.viewmodel.MealPlanDetailViewModel
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.util.ConfigUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MealPlanDateDialogFragment : BottomSheetDialogFragment() {
    /**
     * sharedViewModel gives the instance scoped to the host activity, so mPickedDate outlives this
     * dialog when it is dismissed for the date picker.
     */
    val viewModel: MealPlanDetailViewModel by sharedViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_schedule_date, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text=getString(R.string.selectStartDate)
        requireView().findViewById<AppCompatTextView>(R.id.tvInfo).text=getString(R.string.addMealPlanMessage)
        requireView().findViewById<AppCompatButton>(R.id.btnPurchase).text=getString(R.string.addToSchedule)

        // This must run before any tap, so that mPickedDate already holds a yyyyMMdd value even if
        // the user never opens the picker.
        configTodayStart()
        requireView().findViewById<AppCompatTextView>(R.id.tvStart).setTextColor(ConfigUtils.getMealColor())

        requireView().findViewById<AppCompatButton>(R.id.btnPurchase).setSafeOnClickListener {
            viewModel.enqueueScheduleMealPlan(startDate = viewModel.mPickedDate)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setSafeOnClickListener {
            // Clearing the date means the next configTodayStart falls back to today.
            viewModel.mPickedDate = ""
            dismissAllowingStateLoss()
        }
    }

    private fun configTodayStart() {
        // An empty mPickedDate shows today's date. A stored yyyyMMdd value is reformatted for
        // display, and if formatDate returns null the display also falls back to today.
        val currentDate = if (viewModel.mPickedDate.isEmpty()) DateHelper.getCurrentDate(
                "dd MMM yyyy"
        ) else {
            DateHelper.formatDate(
                    "yyyyMMdd",
                    "dd MMM yyyy",
                    viewModel.mPickedDate
            ) ?: DateHelper.getCurrentDate("dd MMM yyyy")
        }
        // This writes the shown date back in yyyyMMdd form, so the stored value always matches
        // tvDate. orEmpty turns a failed parse into an empty string instead of null.
        viewModel.mPickedDate = DateHelper.formatDate(
                "dd MMM yyyy",
                "yyyyMMdd",
                currentDate
        ).orEmpty()

        requireView().findViewById<AppCompatTextView>(R.id.tvDate).text = currentDate
        requireView().findViewById<AppCompatTextView>(R.id.tvDate)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_pencil_white, 0)
        requireView().findViewById<AppCompatTextView>(R.id.tvStart).text =getString(R.string.select_start_date)
        // The sheet is dismissed right after the picker is requested. mPickedDate stays in the
        // shared view model for the next time this dialog sets itself up.
        requireView().findViewById<AppCompatTextView>(R.id.tvDate).setSafeOnClickListener {
            viewModel.openDatePicker()
            dismissAllowingStateLoss()
        }
    }
}
