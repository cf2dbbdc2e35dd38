/*
 * Holds the measurement cells and the photo models keyed by string for a comparison view.
 */
package com.seltafen.fitness.modules.checkin.utils

import com.seltafen.fitness.modules.checkin.models.ComparePhotosModel
import com.seltafen.fitness.ui.cell.Cell

data class ComparisonDataModel(
    var measurementList: List<Cell>, var photosMap: HashMap<String,
            ComparePhotosModel>
)
