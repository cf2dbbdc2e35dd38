package com.seltafen.fitness.ui.views

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the result, if it is a number, has at most [digitsAfterZero] decimals
 * and [digitsBeforeZero] digits before the separator ("." or ","); other text passes.
 */
class DecimalDigitsInputFilter(
    private val digitsAfterZero: Int,
    private val digitsBeforeZero: Int = Int.MAX_VALUE
) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // This is the full text as it would read after the edit, because the limits apply to the
        // whole value and not to the inserted part.
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        if (result.isEmpty() || result.any { !it.isDigit() && it != '.' && it != ',' }) return null
        // Only the first separator counts. A second one ends up in decimalPart and fails the digit
        // check.
        val separator = result.indexOfFirst { it == '.' || it == ',' }
        val integerPart = if (separator >= 0) result.substring(0, separator) else result
        val decimalPart = if (separator >= 0) result.substring(separator + 1) else ""
        val valid = integerPart.all { it.isDigit() } &&
            decimalPart.all { it.isDigit() } &&
            integerPart.length <= digitsBeforeZero &&
            decimalPart.length <= digitsAfterZero &&
            (separator < 0 || digitsAfterZero > 0)
        // "" rejects the whole insertion. With digitsAfterZero 2, typing "4" into "1.23" gives
        // "1.234", which is refused.
        return if (valid) null else ""
    }
}
