/*
 * List cell wrapping one check-in detail model, compared by value as a data class.
 */
package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.CheckInDetailModel
import com.seltafen.fitness.ui.cell.Cell

data class CheckInDetailCell(val checkInDetail: CheckInDetailModel) : Cell {
}
