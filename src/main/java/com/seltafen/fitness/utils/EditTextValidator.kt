/*
 * Validates the user-input cells held in a ListDelegationAdapter. Each check walks every item and
 * flags each failing cell by setting showError and calling notifyItemChanged at its position so
 * the list redraws it. A check returns true only when no cell failed; it never stops early, so
 * every error shows at once. Some checks also rewrite AddWaterCell values in place into a plain
 * number string, so callers read the normalized value afterwards.
 */
package com.seltafen.fitness.utils

import android.content.Context

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.AddWaterCell
import com.seltafen.fitness.modules.profile.cell.HeightSpinnerCell
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericCells.UserInputCellSpinner
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

import java.text.NumberFormat
import java.text.ParseException
import java.util.Locale

object EditTextValidator {
    /**
     * Compared with AddWaterCell.key; only the cell with this key gets the positive-number test
     * and the reformatting in checkEmptyInput.
     */
    private var WATER_INTAKE = "Water Intake"

    fun checkEmptyInput(rvAdapter: ListDelegationAdapter<List<Cell>>): Boolean {
        var emptyValueExists = false

        // items!! throws if the adapter has no list set.
        val count = rvAdapter.items!!.size

        for (pos in 0 until count) {
            if (rvAdapter.items!![pos] is AddWaterCell) {
                val userInput = rvAdapter.items!![pos] as AddWaterCell
                var valid = userInput.value.toString().trim().isNotEmpty()
                // Commas are stripped first, so a grouped entry such as 1,500 is read as 1500
                // instead of failing; zero or a negative value counts as empty.
                if (valid && userInput.key == this.WATER_INTAKE) {
                    val value = userInput.value?.replace(",", "")?.let { localeDouble(it) } ?: 0.0
                    if (value <= 0.0)
                        valid = false
                }
                if (!valid) {
                    emptyValueExists = true
                    userInput.showError = true
                    rvAdapter.notifyItemChanged(pos)
                } else  {
                    if (userInput.key == this.WATER_INTAKE) {
                        // Uses US grouping and decimal rules, e.g. "1,500" parses to 1500.0 and is
                        // stored as "1500.0".
                        val formatter = NumberFormat.getNumberInstance(Locale.US)
                        val newValue = formatter.parse(userInput.value.toString()).toDouble()
                        userInput.value = newValue.toString()
                    }
                }
            } else if (rvAdapter.items!![pos] is UserInputCell) {
                val userInput = rvAdapter.items!![pos] as UserInputCell
                if (userInput.value.isNullOrBlank() || userInput.value.toString().trim().isEmpty()) {
                    emptyValueExists = true
                    userInput.showError = true
                    rvAdapter.notifyItemChanged(pos)
                }
            } else if (rvAdapter.items!![pos] is UserInputCellSpinner) {
                val userInput = rvAdapter.items!![pos] as UserInputCellSpinner
                // A spinner whose text is hidden is never reported as empty.
                if (userInput.spinnerTextValue.trim().isEmpty() && userInput.textVisibility) {
                    emptyValueExists = true
                    userInput.showError = true
                    rvAdapter.notifyItemChanged(pos)
                }
            } else if (rvAdapter.items!![pos] is HeightSpinnerCell) {
                val userInput = rvAdapter.items!![pos] as HeightSpinnerCell
                // Empty only when both parts are 0; e.g. 5 and 0 passes.
                if (userInput.selectedValue1 == 0 && userInput.selectedValue2 == 0) {
                    emptyValueExists = true
                    userInput.showError = true
                    rvAdapter.notifyItemChanged(pos)
                }
            }
        }

        return !emptyValueExists
    }

    fun checkNonZeroValues(rvAdapter: ListDelegationAdapter<List<Cell>>): Boolean {

        val count = rvAdapter.items!!.size
        var zeroValueExists = false
        for (pos in 0 until count) {
            // Only AddWaterCell items are checked; every other cell type passes.
            when(rvAdapter.items!![pos]) {
                is AddWaterCell -> {
                    val userInput = rvAdapter.items!![pos] as AddWaterCell
                    val formatter = NumberFormat.getNumberInstance(Locale.US)
                    // Unparseable text becomes null and is reported as an error instead of
                    // throwing; NumberFormat.parse reads only a leading number, so "2abc" yields
                    // 2.0.
                    val newValue = try {
                        formatter.parse(userInput.value.toString()).toDouble()
                    } catch (e: ParseException) {
                        null
                    }
                    if (newValue != null)
                        userInput.value = newValue.toString()
                    // Checked after normalising: e.g. "0" becomes "0.0" and fails, while "1,200"
                    // becomes "1200.0" and passes.
                    if (newValue == null || (userInput.value?.let { localeDouble(it) } ?: 0.0) <= 0.0) {
                        zeroValueExists = true
                        userInput.showError = true
                        rvAdapter.notifyItemChanged(pos)
                    }
                }
            }
        }

        return !zeroValueExists
    }

    fun checkNullInput(context: Context, rvAdapter: ListDelegationAdapter<List<Cell>>): Boolean {
        var nullValueExists = false

        val count = rvAdapter.items!!.size

        for (pos in 0 until count) {
            if (rvAdapter.items!![pos] is UserInputCellSpinner) {
                val userInput = rvAdapter.items!![pos] as UserInputCellSpinner
                if (userInput.spinnerTextValue.trim().isEmpty() && userInput.textVisibility) {
                    nullValueExists = true
                    userInput.showError = true
                    rvAdapter.notifyItemChanged(pos)
                }
            } else if (rvAdapter.items!![pos] is UserInputCell) {
                val userInput = rvAdapter.items!![pos] as UserInputCell
                // Disabled fields and the field keyed by the size string are skipped, so they may
                // stay empty.
                if (!userInput.etEnabled)
                    continue
                if (userInput.key == context.getString(R.string.size))
                    continue
                if (userInput.value.isNullOrBlank() || userInput.value.toString().trim().isEmpty()) {
                    nullValueExists = true
                    userInput.showError = true
                    rvAdapter.notifyItemChanged(pos)
                }
            }
        }

        return !nullValueExists
    }
}
