/*
 * List cell holding the share overlay model, compared by value as a data class.
 */
package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.ShareOverlayModel
import com.seltafen.fitness.ui.cell.Cell

data class ShareOverlayCell(
    val shareOverlayModel: ShareOverlayModel,
) : Cell
