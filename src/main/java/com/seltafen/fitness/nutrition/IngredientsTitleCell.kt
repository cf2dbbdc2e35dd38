/*
 * Title cell with text and a firstElement flag that defaults to false.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class IngredientsTitleCell(val title: String, var firstElement: Boolean = false) : Cell
