/*
 * Holds the state of one user-entry row shown in a list of Cell items: label, entered value, hint
 * and unit text, with flags for validation errors, borders, visibility and decimal places.
 */
package com.seltafen.fitness.ui.genericCells

import android.text.InputType
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.util.UnitUtils

/**
 * As a data class, equals and copy cover every constructor field, so two rows with identical
 * fields compare equal; the var fields can be changed after creation.
 */
data class UserInputCell(
    var key: String? = "",
    var value: String? = "",
    var valueHint: String? = "",
    var units: String = "",
    var unitType: UnitUtils.UnitMap? = null,
    val firestoreKey: String = "",
    val textInputType: Int = InputType.TYPE_CLASS_TEXT,
    val etEnabled: Boolean = true,
    val hideSeperator: Boolean = false,
    var showError: Boolean = false,
    val priority: Long? = 0,
    var bottomBorder: Boolean = true,
    val hideSeparator: Boolean = false,
    val isLastElement: Boolean = false, //if the current cell is last element in list or not
    var isCellVisible: Boolean = true, // if cell is visible or not
    var isOptional: Boolean? = true,
    val isCalculateValueButtonVisible: Boolean = false,
    val numberOfDecimals: Int = 2
) : Cell
