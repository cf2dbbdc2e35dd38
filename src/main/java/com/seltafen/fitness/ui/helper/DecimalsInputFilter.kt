package com.seltafen.fitness.ui.helper

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the resulting text is a number with at most [digitsBeforeDecimal]
 * digits before and [digitsAfterDecimal] after the separator, no larger than [maxValue].
 */
class DecimalsInputFilter(
    private val digitsBeforeDecimal: Int,
    private val digitsAfterDecimal: Int,
    private val maxValue: Double
) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        if (result.isEmpty()) return null
        // A comma counts as the separator too, for locales that type one.
        val normalized = result.replace(',', '.')
        val parts = normalized.split('.')
        // Returning "" drops the edit; null keeps it as typed.
        if (parts.size > 2) return ""
        if (parts.size == 2 && digitsAfterDecimal == 0) return ""
        if (parts[0].length > digitsBeforeDecimal || parts[0].any { !it.isDigit() }) return ""
        if (parts.size == 2 && (parts[1].length > digitsAfterDecimal || parts[1].any { !it.isDigit() })) return ""
        // A lone separator counts as 0 so typing can start with it, e.g. "." then ".5".
        val value = normalized.toDoubleOrNull() ?: if (normalized == ".") 0.0 else return ""
        return if (value <= maxValue) null else ""
    }
}
