/*
 * Numeric comparator for aggregate keys; a negative key such as "-1" parses and sorts before "0",
 * while non-numeric keys come even earlier.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import kotlin.comparisons.compareValues

class HomeMeasurementAggregateDatesComparator : Comparator<String> {

    override fun compare(o1: String, o2: String): Int {
        // Keys are compared as integers, so "9" sorts before "10"; a key that does not parse
        // becomes null and sorts before every number.
        return compareValues(o1.toIntOrNull(), o2.toIntOrNull())
    }

}
