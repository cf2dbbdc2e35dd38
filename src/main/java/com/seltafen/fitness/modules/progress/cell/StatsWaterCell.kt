package com.seltafen.fitness.modules.progress.cell

import com.seltafen.fitness.ui.cell.Cell

/**
 * Daily average of water drunk against the averaged goal, both in the stored (raw) unit.
 */
data class StatsWaterCell(var goalEntries: Int = 0,
                          var waterGoal: Int = 0,
                          var completedWater: Int = 0) : Cell
