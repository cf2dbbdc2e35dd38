/*
 * Wraps a calendar date model so it can be listed as a Cell.
 */
package com.seltafen.fitness.modules.home.calendar

import com.seltafen.fitness.ui.cell.Cell

data class CalendarDateCell(
    val calendarDate: CalendarDateModel
) : Cell
