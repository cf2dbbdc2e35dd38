package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

/**
 * Header of a cardio workout's detail list: description, name and the percentage done.
 */
data class CardioHeaderCell(val desc: String?, val name: String?, val progress: Double) : Cell
