/*
 * Holds one booking day's date text and its time slot cells.
 */
package com.seltafen.fitness.modules.home.cell

import com.seltafen.fitness.ui.cell.Cell

class BookSessionDayCell(
    val date: String,
    val timeList: List<BookSessionTimeCell>,
    var size: Int = 0
) : Cell
