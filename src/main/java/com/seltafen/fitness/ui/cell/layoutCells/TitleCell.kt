/*
 * Wraps one TitleModel as a Cell and adds no state or behaviour.
 */
package com.seltafen.fitness.ui.cell.layoutCells

import com.seltafen.fitness.support.model.layoutModels.TitleModel
import com.seltafen.fitness.ui.cell.Cell

class TitleCell(val titleModel: TitleModel) : Cell
