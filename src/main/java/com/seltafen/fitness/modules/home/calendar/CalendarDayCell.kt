/*
 * Wraps a day header model so it can be listed as a Cell.
 */
package com.seltafen.fitness.modules.home.calendar

import com.seltafen.fitness.ui.cell.Cell

data class CalendarDayCell(
    val calendarHeader: CalendarDayModel
) : Cell
