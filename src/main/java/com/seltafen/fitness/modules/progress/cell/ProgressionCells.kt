package com.seltafen.fitness.modules.progress.cell

import com.seltafen.fitness.modules.progress.model.ProgressionComparisonImageModel
import com.seltafen.fitness.modules.progress.model.ProgressionComparisonSingleImageModel
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseModel
import com.seltafen.fitness.modules.progress.model.ProgressionMeasurementModel
import com.seltafen.fitness.ui.cell.Cell

/**
 * As a data class, two cells are equal exactly when their measurement models are equal.
 */
data class ProgressionMeasurementCell(val measurement: ProgressionMeasurementModel) : Cell

/**
 * As a data class, two cells are equal exactly when their exercise models are equal.
 */
data class ProgressionExerciseCell(val exercise: ProgressionExerciseModel) : Cell

/** A card that only shows [title], for a progression section without data. */
data class ProgressionEmptyCell(val title: String) : Cell

/** First and last check-in photo of one side, shown before/after. */
data class HomeProgressionImageCell(val imageModel: ProgressionComparisonImageModel) : Cell

/** The only check-in photo of one side. */
data class HomeProgressionSingleImageCell(val imageModel: ProgressionComparisonSingleImageModel) : Cell

/** Placeholder card while there is no check-in photo to compare. */
data class HomeProgressionEmptyImageCell(val showActions: Boolean = false) : Cell
