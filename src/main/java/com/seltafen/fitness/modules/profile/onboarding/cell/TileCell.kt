/*
 * Cell pairing a TileAddModel with mutable click and tile flags; type defaults to the string
 * single_select.
 */
package com.seltafen.fitness.modules.profile.onboarding.cell

import com.seltafen.fitness.modules.profile.onboarding.model.layoutModels.TileAddModel
import com.seltafen.fitness.ui.cell.Cell

data class TileCell(
    val tileAddData: TileAddModel,
    var buttonClicked: Boolean = false,
    var isTileCell: Boolean = false,
    var type: String = "single_select"
) : Cell
