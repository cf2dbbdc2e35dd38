/*
 * Orders measurement entries by ascending priority, so lower priority values sort first. Entries
 * where either side is null or lacks a priority compare as equal, so their relative order depends
 * on the sort in use.
 */
package com.seltafen.fitness.modules.checkin.utils

import com.seltafen.repository.data.Measurements

class MeasurementOrderComparator : java.util.Comparator<MutableMap.MutableEntry<String, Measurements>> {
    override fun compare(first: MutableMap.MutableEntry<String, Measurements>?, second: MutableMap.MutableEntry<String, Measurements>?): Int {
        return if (first?.value?.priority != null && second?.value?.priority != null) {
            val priority1 = first.value?.priority ?: 0
            val priority2 = second.value?.priority ?: 0
            if (priority1 < priority2) -1 else if (priority1 == priority2) 0 else 1
        } else
            0
    }
}
