package com.seltafen.fitness.modules.workout.cell.workoutDetail

import com.seltafen.fitness.ui.cell.Cell

/**
 * Banner image of a single-video workout; an empty url shows the placeholder.
 */
data class WorkoutBannerCell(val imageUrl: String) : Cell
