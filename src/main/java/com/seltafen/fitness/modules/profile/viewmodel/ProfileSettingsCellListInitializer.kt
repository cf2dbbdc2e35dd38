/*
 * A shared no-argument factory for the profile settings cell list.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import com.seltafen.fitness.ui.cell.Cell

/**
 * Each invoke gives a separate empty list, never a shared one.
 */
internal object ProfileSettingsCellListInitializer : Function0<List<Cell>> {
    override fun invoke(): List<Cell> {
        // Built mutable but returned as a read-only List, so callers cannot add through this type.
        return mutableListOf()
    }
}
