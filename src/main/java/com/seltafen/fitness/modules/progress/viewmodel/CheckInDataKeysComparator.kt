/*
 * String comparator for check-in data keys; "07" and "7" parse to the same number and compare
 * equal, so a sorted map would merge them.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import kotlin.comparisons.compareValues

class CheckInDataKeysComparator : java.util.Comparator<String> {

    override fun compare(o1: String, o2: String): Int {
        // Integer comparison, so "9" sorts before "10"; unparseable keys become null and sort
        // first.
        return compareValues(o1.toIntOrNull(), o2.toIntOrNull())
    }

}
