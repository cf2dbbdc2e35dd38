/*
 * Carries a serving quantity and size with units, defaulting to one and zero.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class NutritionTitleCell(
    var servingQty: Double = 1.0,
    var servingQtyUnit: String = "",
    var servingSize: Double = 0.0,
    var servingUnit: String = ""
) : Cell
