/*
 * Bundles one measurement's title, latest value and date, day count, progress and target change as
 * a Cell, with every field nullable.
 */
package com.seltafen.fitness.modules.progress.model

import com.seltafen.fitness.ui.cell.Cell

data class MeasurementModel(
    val title: String? = "",
    val latestValue: Double? = 0.0,
    val latestDate: String? = "",
    val daysCount: String? = "",
    val progressValue: String? = "",
    val targetChangeValue: Int? = 0) : Cell
