/*
 * Immutable Cell carrying only the plan header string given at construction.
 */
package com.seltafen.fitness.modules.profile.cell.planHistoryCell

import com.seltafen.fitness.ui.cell.Cell

class PlanHeaderCell(
    val planHeader: String
) : Cell
