/*
 * Holds one entry row: key, display key, value, hint and units. By default it has a text input
 * type, enabled and visible editing, is not the last row and shows no error.
 */
package com.seltafen.fitness.modules.home.cell.homeActivity

import android.text.InputType

import com.seltafen.fitness.ui.cell.Cell

data class AddWaterCell(
    var key: String = "",
    var displayKey: String = "",
    var value: String? = "",
    var valueHint: String? = "",
    var units: String = "",
    val textInputType: Int = InputType.TYPE_CLASS_TEXT,
    val etEnabled: Boolean = true,
    val editTextVisible: Boolean = true,
    val lastCell: Boolean = false,
    var showError: Boolean = false
) : Cell
