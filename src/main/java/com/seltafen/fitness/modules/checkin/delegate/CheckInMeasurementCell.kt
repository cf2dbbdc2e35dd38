/*
 * List cell holding one measurement model, compared by value as a data class.
 */
package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.MeasurementModel
import com.seltafen.fitness.ui.cell.Cell

data class CheckInMeasurementCell(val measurementModel: MeasurementModel) : Cell
