/*
 * Wraps a PhotoDataModel so it can be handled as a Cell.
 */
package com.seltafen.fitness.modules.profile.onboarding.cell

import com.seltafen.fitness.modules.profile.onboarding.model.layoutModels.PhotoDataModel
import com.seltafen.fitness.ui.cell.Cell

class PhotoCell(val photoDataModel: PhotoDataModel) : Cell
