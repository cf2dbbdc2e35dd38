/*
 * Cell for one cardio segment, holding the workout, a zero-based round index, optional segment
 * details and a type string.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.CardioWorkout
import com.seltafen.repository.data.Workout

class CardioCell(
    val workout: Workout,
    val rotationCount: Int,
    val cardioWorkout: CardioWorkout?,
    val type: String
) : Cell
