/*
 * List cell for one measurement comparison value, compared by value as a data class.
 */
package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.ComparisonValueModel
import com.seltafen.fitness.ui.cell.Cell

data class MeasurementCardCell(
    val measurementValueModel: ComparisonValueModel,
) : Cell
