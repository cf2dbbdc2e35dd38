/*
 * Has no fields or members; only its type distinguishes this Cell.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

class WorkoutDetailButtonCell : Cell {
}
