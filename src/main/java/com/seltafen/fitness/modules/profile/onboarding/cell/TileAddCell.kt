/*
 * Cell with a mutable selection flag and added text, initially unselected.
 */
package com.seltafen.fitness.modules.profile.onboarding.cell

import com.seltafen.fitness.ui.cell.Cell

data class TileAddCell(var isSelected: Boolean = false, var addedData: String = "")  : Cell
