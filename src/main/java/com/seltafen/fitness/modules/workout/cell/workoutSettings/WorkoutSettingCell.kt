/*
 * A data class cell pairing a setting key with a boolean status, compared by value.
 */
package com.seltafen.fitness.modules.workout.cell.workoutSettings

import com.seltafen.fitness.ui.cell.Cell

data class WorkoutSettingCell(
    val key: String = "",
    val status: Boolean = false
) : Cell
