/*
 * Height entry cell with two spinner lists that default to the feet and inch choices built by
 * getList.
 */
package com.seltafen.fitness.modules.profile.cell

import com.seltafen.fitness.ui.cell.Cell

data class HeightSpinnerCell(
    var key: String,
    var selectedValue1: Int = 0,
    var selectedValue2: Int = 0,
    val fireStoreKey: String = "",
    var spinnerList1: List<Any> = getList(FEET),
    var spinnerList2: List<Any> = getList(INCH),
    var lastCell: Boolean = false,
    var showError: Boolean = false
) : Cell

const val FEET = "feet"
const val INCH = "inch"

/**
 * Index 0 always holds an empty-string placeholder, so FEET gives "", 1..8 and INCH gives "",
 * 0..11; any other type yields only the placeholder.
 */
internal fun getList(type: String): List<Any> {
    val list = mutableListOf<Any>()
    list.add(0, "")
    when (type) {
        FEET -> for (i in 1..8) {
            list.add(i, i)
        }
        INCH -> for (i in 0 until 12) {
            list.add(i + 1, i)
        }
    }
    return list
}
