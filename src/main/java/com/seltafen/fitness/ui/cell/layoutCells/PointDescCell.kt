/*
 * Pairs a PointDescModel with a lastItem flag, which is false when the caller leaves it out.
 */
package com.seltafen.fitness.ui.cell.layoutCells

import com.seltafen.fitness.support.model.layoutModels.PointDescModel
import com.seltafen.fitness.ui.cell.Cell

class PointDescCell(val pointDescModel: PointDescModel, val lastItem: Boolean = false) : Cell
