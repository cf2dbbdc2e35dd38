/*
 * Maps chart x values to date strings by indexing the dates list with the truncated value.
 */
package com.seltafen.fitness.ui.progress

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class DayAxisValueFormatter(var dates:List<String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return dates[value.toInt()]
    }

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        val i = value.toInt()
        // An out-of-range index falls back to the first date, or to empty text when dates is
        // empty; -0.5 truncates to index 0 and stays in range.
        return if (i<0  || dates.size-1<i) dates.getOrNull(0)?:"" else dates[i]
    }
}
