/*
 * Holds rest text and showBelowBar; the mutable shrinkHeight defaults to false and extendedText to
 * empty.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

class WorkoutDetailCardFooterCell(val rest: String?,val showBelowBar: Boolean,
                                  var shrinkHeight:Boolean = false,
                                  var extendedText:String = "") : Cell
