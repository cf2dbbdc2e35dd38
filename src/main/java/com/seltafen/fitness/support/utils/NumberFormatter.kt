/*
 * Formats numbers for display in the default locale. formatNumber rounds to at most one decimal
 * and adds locale grouping, returning an empty string on any failure. formatActivityReadable
 * shortens counts of a thousand or more using the suffix table.
 */
package com.seltafen.fitness.support.utils

import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import java.util.NavigableMap
import java.util.TreeMap

object NumberFormatter {

    private val suffixes: NavigableMap<Long, String> = TreeMap<Long, String>()

    init {
        suffixes[1000L] = "k"
    }

    fun formatNumber(number: Double): String {
        return try {
            val decimalFormat =
                DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.getDefault()))
            // Example: 1234.56 in an English locale becomes "1234.6" here and "1,234.6" after the
            // number instance formats it.
            val roundedText = decimalFormat.format(number)
            val doubleValue = roundedText.localeDouble()
            NumberFormat.getNumberInstance(Locale.getDefault()).format(doubleValue)
        } catch (e: Exception) {
            ""
        }
    }

    fun formatActivityReadable(value: Long): String {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatActivityReadable(Long.MIN_VALUE + 1)
        if (value < 0) return "-" + formatActivityReadable(-value)
        if (value < 1000) return java.lang.Long.toString(value) //deal with easy case

        // Never null here, because value is at least 1000, the smallest key; any larger key added
        // to suffixes would be chosen by floorEntry for values at or above it.
        val suffixEntry: Map.Entry<Long, String> = suffixes.floorEntry(value)
        val divideBy = suffixEntry.key
        val suffix = suffixEntry.value

        // Dividing by a tenth of the unit keeps one extra digit. For example, 1234 gives 12.34,
        // which is cut to "12." below and becomes 1.2 before "k" is appended.
        var nearValue = value / (divideBy / 10.0)
        try {
            val nearValueText = nearValue.toString()
            val wholePartEnd = nearValueText.indexOf(".") + 1
            nearValue = nearValueText.substring(0, wholePartEnd).localeDouble()
        } catch (ex: Exception) {
        }
        return if (nearValue < 100 && nearValue / 10 != nearValue / 10) (nearValue / 10).toString() + suffix else (nearValue / 10).toDecimalOrIntString() + suffix
    }
}
