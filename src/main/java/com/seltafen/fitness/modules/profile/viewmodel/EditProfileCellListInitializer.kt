/*
 * A shared no-argument factory for the mutable cell lists of the edit-profile screen.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.ui.cell.Cell

/**
 * Supplies a new empty cell list on each call.
 */
internal object EditProfileCellListInitializer : () -> MutableList<Cell> {
    override fun invoke(): MutableList<Cell> {
        return mutableListOf()
    }
}
