package com.seltafen.fitness.ui.helper

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the resulting text is a whole number from [min] to [max] (or empty).
 */
class IntegerFilterMinMax(private val min: Int, private val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        // Clearing the field is always allowed.
        if (result.isEmpty()) return null
        // A lone "-" or digits beyond Int range give null, and the edit is dropped.
        val value = result.toIntOrNull() ?: return ""
        return if (value in min..max) null else ""
    }
}
