/*
 * A cell that carries a pack name and a pack description.
 */
package com.seltafen.fitness.modules.purchase.cell

import com.seltafen.fitness.ui.cell.Cell

data class PlanHeaderInfoCell(var packName: String, var packDescription: String) : Cell
