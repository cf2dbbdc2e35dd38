/*
 * Holds one row offering choices from spinnerList beside a value, with numeric input by default
 * and flags for errors and last-row display.
 */
package com.seltafen.fitness.ui.genericCells

import android.text.InputType
import com.seltafen.fitness.ui.cell.Cell

data class UserInputCellSpinner(
    var key: String,
    var spinnerList: List<String>,
    var value: String? = "",
    val firestoreKey: String = "",
    var textVisibility: Boolean = false,
    var spinnerTextValue: String = "",
    val textInputType: Int = InputType.TYPE_CLASS_NUMBER,
    var showError: Boolean = false,
    var lastCell: Boolean = false
) : Cell
