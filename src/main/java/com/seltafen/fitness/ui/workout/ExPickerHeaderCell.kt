/*
 * Header row data pairing an exercise cell with a duration, zero by default.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.ui.cell.Cell

class ExPickerHeaderCell constructor(
    var exerciseCell: ExerciseCell,
    var duration: Int = 0,
) : Cell
