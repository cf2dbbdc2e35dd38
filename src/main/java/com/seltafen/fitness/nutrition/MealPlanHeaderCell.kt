/*
 * Immutable cell data pairing a MealGroup with an optional tag value.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.MealGroup

class MealPlanHeaderCell(
    val tagValue: String?,
    val mealGroup: MealGroup
) : Cell
