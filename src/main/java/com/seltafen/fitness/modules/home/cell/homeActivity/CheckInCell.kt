/*
 * Wraps a single CheckInModel so it can be shown as a cell.
 */
package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.modules.home.model.CheckInModel
import com.seltafen.fitness.ui.cell.Cell

data class CheckInCell(
    val modelResponse: CheckInModel
) : Cell
