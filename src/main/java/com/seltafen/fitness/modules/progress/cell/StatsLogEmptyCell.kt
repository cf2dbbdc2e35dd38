package com.seltafen.fitness.modules.progress.cell

import com.seltafen.fitness.ui.cell.Cell

/**
 * Stands in the log list when there are no logs, showing [message].
 */
data class StatsLogEmptyCell(val message: String) : Cell
