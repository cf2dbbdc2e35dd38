/*
 * Holds one non-null title for a cardio card header cell.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

data class CardioCardHeaderCell(val title: String) : Cell
