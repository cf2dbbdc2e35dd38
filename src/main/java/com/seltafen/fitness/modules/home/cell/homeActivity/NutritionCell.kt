/*
 * Holds what a home list cell needs to show nutrition: a nullable model, a width and display
 * flags.
 */
package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.modules.home.model.NutritionModel
import com.seltafen.fitness.ui.cell.Cell

/**
 * Only meals and width lack defaults, so callers must pass both, and meals may be null.
 */
data class NutritionCell(
    val meals: NutritionModel?,
    val firstElement: Boolean = false,
    val width: Int,
    val showsHomeCardPattern: Boolean = true,
    val showCalcTargetView: Boolean = false,
    val showExploreNutritionView: Boolean = false
) : Cell
