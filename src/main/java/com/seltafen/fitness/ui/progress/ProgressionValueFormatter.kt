/*
 * Supplies chart labels from a dates list. Nonzero values are rounded for value labels, x-axis
 * indexes pick a date, and point labels are always blank.
 */
package com.seltafen.fitness.ui.progress

import com.seltafen.fitness.support.extension.stringifyToThousands
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.roundToInt

class ProgressionValueFormatter(var dates: List<String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return if (value == 0f) "" else (value.roundToInt()).stringifyToThousands()
    }

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        val i = value.toInt()
        // Unlike DayAxisValueFormatter, an index outside 0..dates.size-1 gives an empty label
        // rather than a fallback date, so a list of 4 dates with value 4.2 shows nothing.
        return if (i < 0 || dates.size - 1 < i) "" else dates[i]
    }

    override fun getPointLabel(entry: Entry?): String {
        return ""
    }
}
