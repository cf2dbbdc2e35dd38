/*
 * Wraps one HeaderModel as a Cell; not a data class, so instances compare by reference.
 */
package com.seltafen.fitness.ui.cell.layoutCells

import com.seltafen.fitness.support.model.layoutModels.HeaderModel
import com.seltafen.fitness.ui.cell.Cell

class HeaderCell(val headerModel: HeaderModel) : Cell
