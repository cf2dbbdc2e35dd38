/*
 * Wraps one instruction text and an integer instructionSize as a Cell.
 */
package com.seltafen.fitness.modules.workout.cell.exerciseDetail

import com.seltafen.fitness.ui.cell.Cell

class ExerciseInstructionCell(val instruction: String, val instructionSize: Int) : Cell
