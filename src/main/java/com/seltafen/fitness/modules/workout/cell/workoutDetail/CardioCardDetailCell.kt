/*
 * Pairs cardio time and heart rate with their suffixes, plus a hideVerticalBar flag.
 */
package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

data class CardioCardDetailCell(
    val time: Int?,
    val timeSuffix: String?,
    val heartRate: String?,
    val heartSuffix: String?,
    val hideVerticalBar: Boolean
) : Cell
