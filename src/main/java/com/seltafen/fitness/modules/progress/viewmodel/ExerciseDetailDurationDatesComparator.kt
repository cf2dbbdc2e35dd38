/*
 * The unchecked casts mean any non-String element throws ClassCastException while sorting; "05"
 * equals "5".
 */
package com.seltafen.fitness.modules.progress.viewmodel

/**
 * Orders string keys numerically; non-integer strings parse to null and sort first.
 */
class ExerciseDetailDurationDatesComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as String).toIntOrNull(), (o2 as String).toIntOrNull())
    }

}
