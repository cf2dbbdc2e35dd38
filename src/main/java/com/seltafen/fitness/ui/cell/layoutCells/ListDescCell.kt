/*
 * Holds one ListDescModel as a Cell; as a plain class, it compares by reference.
 */
package com.seltafen.fitness.ui.cell.layoutCells

import com.seltafen.fitness.support.model.layoutModels.ListDescModel
import com.seltafen.fitness.ui.cell.Cell

class ListDescCell(val listDescModel: ListDescModel) : Cell
