/*
 * Shows picture cells through a single picture delegate that is set up with the width passed to
 * setData and the listener and isEditable flag passed to the constructor. The listener interface
 * declared here is the callback contract that the delegate reports through.
 */
package com.seltafen.fitness.ui.checkin.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.delegates.CheckInPictureDelegate
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class CheckInPictureAdapter(
    private val listener: CheckInPictureCellListener,
    private val isEditable: Boolean
) :
    ListDelegationAdapter<List<Cell>>() {

    @Suppress("UNCHECKED_CAST")
    fun setData(images: List<Cell>, photoWidth: Int) {
        // The photo width is supplied per call and not at construction, so the delegate is only
        // created once the caller knows how large each photo should be.
        delegatesManager.addDelegate(CheckInPictureDelegate(photoWidth, listener, isEditable))
        setItems(images)
    }

    /**
     * Given to CheckInPictureDelegate as its callback target. Most callbacks receive the tapped
     * Cell, and keyboard-next receives a UserInputCell along with its position.
     */
    interface CheckInPictureCellListener {
        fun onItemClick(fileName: String, cell: Cell, position: Int)
        fun onImageDeleteClicked(cell: Cell, position: Int)
        fun onImageClicked(cell: Cell)
        fun onKeyboardNextClicked(position: Int, cell: UserInputCell)
        fun onTextChange(changedText: String, cell: Cell)
    }
}
