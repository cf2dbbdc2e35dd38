/*
 * A Cell holding an exercise reference with nullable rep, weight and duration values.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.ui.cell.Cell

class RepWeightEditCell(
    val exerciseRefType: String,
    var exerciseRef: String,
    var rep: Int?,
    var weight: Double?,
    var duration: Int?
) : Cell
