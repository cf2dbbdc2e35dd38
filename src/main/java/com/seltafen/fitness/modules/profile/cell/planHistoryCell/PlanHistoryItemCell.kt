/*
 * Immutable Cell holding a plan name and its duration, both as strings.
 */
package com.seltafen.fitness.modules.profile.cell.planHistoryCell

import com.seltafen.fitness.ui.cell.Cell

class PlanHistoryItemCell(
        val planName: String,
        val planDuration: String
) : Cell
