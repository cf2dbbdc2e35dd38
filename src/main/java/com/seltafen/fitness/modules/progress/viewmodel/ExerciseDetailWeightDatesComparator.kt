/*
 * Unchecked generic comparator: each element is cast to String when compared, and a non-String
 * element throws ClassCastException mid-sort.
 */
package com.seltafen.fitness.modules.progress.viewmodel

/**
 * Orders string keys by their integer value, so "10" comes after "9".
 */
class ExerciseDetailWeightDatesComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        // Non-numeric strings become null, and compareValues sorts null before any number.
        return compareValues((o1 as String).toIntOrNull(), (o2 as String).toIntOrNull())
    }

}
