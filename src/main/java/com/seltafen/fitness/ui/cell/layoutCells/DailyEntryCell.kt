/*
 * Data class wrapping DailyEntryData, so equality and hashCode follow the wrapped value's own
 * equals.
 */
package com.seltafen.fitness.ui.cell.layoutCells

import com.seltafen.fitness.support.model.layoutModels.DailyEntryData
import com.seltafen.fitness.ui.cell.Cell

data class DailyEntryCell(val progressDetailData: DailyEntryData) : Cell
