/*
 * List cell for a check-in photo; the mutable parentPosition defaults to 0 and counts toward
 * equality.
 */
package com.seltafen.fitness.modules.checkin.delegate

import com.seltafen.fitness.modules.checkin.models.PhotoModel
import com.seltafen.fitness.ui.cell.Cell

data class CheckInPhotoCell(val photoModel: PhotoModel,
                            var parentPosition: Int = 0) : Cell
