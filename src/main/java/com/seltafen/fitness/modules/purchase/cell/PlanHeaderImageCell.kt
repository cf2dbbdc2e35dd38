/*
 * A cell that carries a single image URL string.
 */
package com.seltafen.fitness.modules.purchase.cell

import com.seltafen.fitness.ui.cell.Cell

data class PlanHeaderImageCell(var imageUrl: String) : Cell
