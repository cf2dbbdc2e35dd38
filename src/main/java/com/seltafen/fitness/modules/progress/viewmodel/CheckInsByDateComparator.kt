/*
 * Sorts CheckIn records ascending by their date string read as an integer, so the smaller numeric
 * value comes first; only the date field is compared.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import com.seltafen.repository.data.CheckIn

import kotlin.comparisons.compareValues

class CheckInsByDateComparator : Comparator<CheckIn> {

    override fun compare(o1: CheckIn, o2: CheckIn): Int {
        // Dates are compared as integers; a null or non-numeric date becomes null and sorts first,
        // and such entries count as equal to each other.
        return compareValues(o1.date?.toIntOrNull(), o2.date?.toIntOrNull())
    }


}
