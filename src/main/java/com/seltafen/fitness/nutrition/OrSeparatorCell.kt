/*
 * Marks a separator row whose isOr flag defaults to true.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class OrSeparatorCell (val isOr: Boolean = true) : Cell
