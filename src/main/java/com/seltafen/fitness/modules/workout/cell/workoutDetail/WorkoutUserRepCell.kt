/*
 * Describes one exercise row of a user's workout as a Cell, pairing nullable display strings with
 * lists of reps, weights and durations. groupIndex places the row in a group, lastGroupIndex
 * defaults to false and group defaults to null.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.WOGroup

class WorkoutUserRepCell(
    val thumbnail: String?,
    val name: String?,
    val exerciseType: String?,
    val repetitions: String?,
    val weightRepetition: String?,
    val suffix: String?,
    val exerciseRef: String,
    val repsList: List<Int>,
    val weightList: List<Double>,
    val durationList: List<Int>,
    val groupIndex: Int,
    val lastGroupIndex: Boolean = false,
    val group: WOGroup? = null
) : Cell
