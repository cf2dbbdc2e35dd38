/*
 * Holds an optional footer title and a showBelowBar flag as a Cell.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

data class CardioCardFooterCell(val title: String?, val showBelowBar: Boolean) : Cell
