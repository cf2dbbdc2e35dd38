/*
 * Zero-argument factory whose function type fits lazy or other initializer slots that expect a
 * List of Cell.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.ui.cell.Cell

/**
 * Returns a new empty mutable ArrayList on each call, never a shared list.
 */
internal object UserProfileCellListInitializer : () -> List<Cell> {
    override fun invoke(): List<Cell> = arrayListOf<Cell>()
}
