/*
 * Models a height input row with two spinners: feet 1 to 8 and inches 0 to 11.
 */
package com.seltafen.fitness.modules.profile.onboarding.cell

import com.seltafen.fitness.ui.cell.Cell

const val FEET = "feet"
const val INCH = "inch"

// Spinner values for the given unit, preceded by an empty entry at index 0.
private fun getList(type: String): MutableList<Any> {
    val list = mutableListOf<Any>()
    list.add(0, "")
    when (type) {
        // Feet values sit at their own index, 1 through 8.
        FEET -> for (i in 1..8) list.add(i, i)
        // Inches are shifted one place past the blank, so index 1 holds 0 and index 12 holds 11.
        INCH -> for (i in 0..11) list.add(i + 1, i)

    }
    return list
}

data class HeightSpinnerCell(
    var key: String,
    var selectedValue1: Int = 0,
    var selectedValue2: Int = 0,
    val fireStoreKey :String ="",
    var spinnerList1: List<Any> = getList(FEET),
    var spinnerList2: List<Any> = getList(INCH),
    var lastCell: Boolean = false,
    var showError: Boolean = false
) : Cell
