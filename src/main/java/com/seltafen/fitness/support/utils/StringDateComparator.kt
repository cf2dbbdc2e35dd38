package com.seltafen.fitness.support.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date

class StringDateComparator constructor(private val dateFormat: SimpleDateFormat) : Comparator<String> {
    override fun compare(o1: String?, o2: String?): Int {
        return o1?.let { id1 ->
            o2?.let { id2 ->
                try {
                    val date1: Date = dateFormat.parse(id1)
                    val date2: Date = dateFormat.parse(id2)
                    date1.compareTo(date2)
                } catch (e: ParseException) {
                    0
                }
            }
        } ?: 0
    }
}
