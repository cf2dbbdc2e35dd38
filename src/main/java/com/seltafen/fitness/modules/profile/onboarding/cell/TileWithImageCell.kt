/*
 * Cell pairing one GetStartedGoalResponse.Items entry with a mutable clicked flag, which starts
 * false.
 */
package com.seltafen.fitness.modules.profile.onboarding.cell

import com.seltafen.fitness.modules.profile.onboarding.model.GetStartedGoalResponse
import com.seltafen.fitness.ui.cell.Cell

data class TileWithImageCell(
    val modelResponse: GetStartedGoalResponse.Items,
    var buttonClicked: Boolean = false,
) : Cell
