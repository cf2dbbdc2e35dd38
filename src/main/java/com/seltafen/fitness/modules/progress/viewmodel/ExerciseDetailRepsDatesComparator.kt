/*
 * Elements are cast to String at compare time, so a list of any other type throws; leading zeros
 * are ignored.
 */
package com.seltafen.fitness.modules.progress.viewmodel

/**
 * Compares strings as integers; each unparsable value counts as null and sorts before numbers.
 */
class ExerciseDetailRepsDatesComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as String).toIntOrNull(), (o2 as String).toIntOrNull())
    }

}
