/*
 * Describes one exercise row; only exerciseRef is non-null, and the mutable showBottomBar defaults
 * to true.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

class WorkoutDetailCardExerciseCell(
    val thumbnail: String?,
    val name: String?,
    val exerciseType: String?,
    val repetitions: String?,
    val weightRepetition: String?,
    val suffix: String?,
    val exerciseRef: String,
    var showBottomBar:Boolean = true
) : Cell
