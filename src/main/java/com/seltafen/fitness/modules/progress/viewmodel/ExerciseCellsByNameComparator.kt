/*
 * Orders progression exercise cells alphabetically by exercise name; names that differ only in
 * letter case compare as 0, so a stable sort keeps them in input order, and strings compare by
 * UTF-16 code unit, not by locale collation.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import java.util.Locale

import kotlin.comparisons.compareValues

class ExerciseCellsByNameComparator : Comparator<ProgressionExerciseCell> {

    override fun compare(o1: ProgressionExerciseCell, o2: ProgressionExerciseCell): Int {
        // Names are lowercased first so case is ignored; the device locale is used, so the order
        // can differ between locales.
        return compareValues(
            o1.exercise.exName.lowercase(Locale.getDefault()),
            o2.exercise.exName.lowercase(Locale.getDefault())
        )
    }

}
