/*
 * Holds a set count; type defaults to empty and duration to null.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

class WorkoutDetailCardHeaderCell(val setsCount: Int, val type:String? = "",val duration:Int? = null) : Cell
