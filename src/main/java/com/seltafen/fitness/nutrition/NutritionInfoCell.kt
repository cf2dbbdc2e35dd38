/*
 * Carries one row's serving quantity and size with units, its macros, optional percentage macros,
 * and two layout flags that default to false.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.Macros

class NutritionInfoCell(
    var servingQty: Double = 1.0,
    var servingQtyUnit: String = "",
    var servingSize: Double = 0.0,
    var servingUnit: String = "",
    var macros: Macros,
    var macrosInPercent: Macros? = null,
    val hasBottomPadding: Boolean = false,
    val hideTitle: Boolean = false
) : Cell
