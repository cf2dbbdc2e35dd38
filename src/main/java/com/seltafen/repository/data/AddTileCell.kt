/*
 * A Cell holding a mutable selected state and optional text.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.ui.cell.Cell

data class AddTileCell(
    var isSelected: Boolean,
    var text: String? = null
) :
    Cell
