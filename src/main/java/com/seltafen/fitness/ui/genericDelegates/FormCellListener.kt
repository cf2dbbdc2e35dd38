/*
 * Callbacks that a form cell's view holder raises toward its host. The spinner holder sends both
 * selections and typing through onTextChange.
 */
package com.seltafen.fitness.ui.genericDelegates

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputCell

interface FormCellListener {
    fun onTextChange(changedText: String, cell: Cell)

    fun onImageClicked(cell: Cell)

    fun onKeyboardNextClicked(position: Int, cell: UserInputCell)

    fun onItemClick(fileName: String, cell: Cell, position: Int)
}
