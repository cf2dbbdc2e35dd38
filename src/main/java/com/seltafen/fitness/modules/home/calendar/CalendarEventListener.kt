/*
 * Callbacks for a date picked at a list index and for a week change.
 */
package com.seltafen.fitness.modules.home.calendar

interface CalendarEventListener {
    fun onDateSelected(index: Int, date: String)

    fun onWeekChanged(weekNumber: Int)
}
