/*
 * Formats bar chart value labels. Zero bars get no label, and other values are rounded to the
 * nearest whole number before thousands formatting.
 */
package com.seltafen.fitness.ui.progress

import com.seltafen.fitness.support.extension.stringifyToThousands
import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.roundToInt

class BarValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return if (value == 0f) "" else (value.roundToInt()).stringifyToThousands()
    }
}
