/*
 * Orders date strings chronologically by parsing both with the given SimpleDateFormat and
 * comparing the resulting Dates.
 */
package com.seltafen.fitness.support.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date

class StringDateComparator constructor(private val dateFormat: SimpleDateFormat) : Comparator<String> {
    override fun compare(first: String?, second: String?): Int {
        // A null argument or text that fails to parse makes the pair compare as equal (0) instead
        // of throwing.
        return first?.let { firstText ->
            second?.let { secondText ->
                try {
                    val date1: Date = dateFormat.parse(firstText)
                    val date2: Date = dateFormat.parse(secondText)
                    date1.compareTo(date2)
                } catch (e: ParseException) {
                    0
                }
            }
        } ?: 0
    }
}
