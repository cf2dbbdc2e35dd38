/*
 * List cell holding a check-in header model, compared by value as a data class.
 */
package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.CheckInHeaderModel
import com.seltafen.fitness.ui.cell.Cell

data class CheckInHeaderCell(val checkInHeaderModel: CheckInHeaderModel) : Cell
