/*
 * Holds optional notes; showVerticalLine defaults to true when omitted.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

class WorkoutDetailExerciseSeparatorCell(val notes: String?,val showVerticalLine:Boolean = true) : Cell
