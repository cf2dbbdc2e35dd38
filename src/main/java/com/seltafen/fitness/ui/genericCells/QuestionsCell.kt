/*
 * Pairs a mutable key and value as a Cell, with no border flag.
 */
package com.seltafen.fitness.ui.genericCells

import com.seltafen.fitness.ui.cell.Cell

data class QuestionsCell(
    var key: String,
    var value: String
) : Cell
