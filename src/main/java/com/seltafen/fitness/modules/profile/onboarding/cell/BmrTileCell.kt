/*
 * Wraps a BmrModel as a Cell with mutable click and tile flags.
 */
package com.seltafen.fitness.modules.profile.onboarding.cell

import com.seltafen.fitness.modules.profile.onboarding.model.layoutModels.BmrModel
import com.seltafen.fitness.ui.cell.Cell

/**
 * Data-class equality compares all four fields, including the mutable flags.
 */
data class BmrTileCell(
    val tileData: BmrModel,
    var buttonClicked: Boolean = false,
    var isTileCell: Boolean = false,
    var type: String = "bmr"
) : Cell
