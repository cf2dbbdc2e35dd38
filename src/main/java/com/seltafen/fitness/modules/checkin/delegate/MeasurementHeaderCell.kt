/*
 * List cell for a measurement comparison header, compared by value as a data class.
 */
package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.ComparisonHeaderModel
import com.seltafen.fitness.ui.cell.Cell

data class MeasurementHeaderCell(
    val measurementHeaderModel: ComparisonHeaderModel,
) : Cell
