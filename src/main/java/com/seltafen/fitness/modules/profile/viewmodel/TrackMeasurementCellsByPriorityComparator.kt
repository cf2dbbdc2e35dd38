/*
 * Generic comparator that orders cells by priority; T is unchecked, so it compiles for any list,
 * and equal priorities give 0, which keeps input order under a stable sort.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.modules.profile.cell.trackmeasurementcells.TrackMeasurementItemCell

class TrackMeasurementCellsByPriorityComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        // Sorts ascending by priority; a cast failure throws for any element that is not a
        // TrackMeasurementItemCell.
        return compareValues(
            (first as TrackMeasurementItemCell).priority,
            (second as TrackMeasurementItemCell).priority
        )
    }
}
