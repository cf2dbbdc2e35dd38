/*
 * Wraps one ImageUrlModel as a Cell; instances compare by reference, not by contents.
 */
package com.seltafen.fitness.ui.cell.layoutCells

import com.seltafen.fitness.support.model.layoutModels.ImageUrlModel
import com.seltafen.fitness.ui.cell.Cell

class ImageCell(val imageUrlModel: ImageUrlModel) : Cell
