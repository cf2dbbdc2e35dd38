/*
 * Cell data holding one nullable Meals value and nothing else.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.Meals

class MealPlanTitleCell(
    val meal: Meals?
) : Cell
