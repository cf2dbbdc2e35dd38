/*
 * Builds the calendar's day cells for a date range, one per day from the start date up to but not
 * including the end date, after DateHelper.setToMidnight adjusts both ends. Each day is formatted
 * as yyyyMMdd and compared with the shared CalendarExtension.selectedDate to mark selection.
 */
package com.seltafen.fitness.modules.home.calendar.viewModel

import android.app.Application

import com.seltafen.fitness.modules.home.calendar.CalendarDateCell
import com.seltafen.fitness.modules.home.calendar.CalendarDateModel
import com.seltafen.fitness.modules.home.calendar.fragment.CalendarData
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel

import java.util.Calendar
import java.util.Locale

class CalendarViewModel(val app: Application) : BaseScopeViewModel(app) {
    /**
     * Position of the selected day in the list built last, or -1 when no day matched or the data
     * was null; each call resets it first.
     */
    var selectedIndex = -1

    fun getCellList(calendarData: CalendarData?): List<Cell> {
        selectedIndex = -1
        val mList = mutableListOf<Cell>()
        if (calendarData != null) {
            val calendar = Calendar.getInstance(Locale.getDefault())
            val endCalendar = Calendar.getInstance(Locale.getDefault())
            calendar.time = calendarData.startDate
            endCalendar.time = calendarData.endDate
            DateHelper.setToMidnight(calendar)
            DateHelper.setToMidnight(endCalendar)
            var i = 0
            while (calendar.time.time < endCalendar.time.time) {
                val formattedDate = DateHelper.format("yyyyMMdd", calendar.time)
                val isSelected = CalendarExtension.selectedDate == formattedDate
                if (isSelected) {
                    selectedIndex= i
                }
                // planCheck is true only for days that start before planEndDate.
                val planCheck = calendar.time.time < calendarData.planEndDate.time
                // The dot entry repeats weekly by day offset, so the day at offset 8 reuses
                // dotList[1]. dotList needs an entry for every offset reached, up to index 6.
                mList.add(CalendarDateCell(CalendarDateModel(formattedDate, isSelected, planCheck, calendarData.dotList[i % 7])))
                calendar.add(Calendar.DATE, 1)
                i++
            }
        }
        return mList
    }
}
