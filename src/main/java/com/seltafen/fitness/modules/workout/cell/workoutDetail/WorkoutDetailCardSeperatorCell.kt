/*
 * Holds only an integer height; the class body is empty.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

class WorkoutDetailCardSeperatorCell(val height:Int) : Cell{}
