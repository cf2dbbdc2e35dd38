package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

/**
 * Last row of a locally filtered list: offers a server search for the typed query.
 */
class SearchCell(val query: String) : Cell
