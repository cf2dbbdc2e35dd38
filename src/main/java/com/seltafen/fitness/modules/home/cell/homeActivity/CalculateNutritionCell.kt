/*
 * Carries no data; only its type tells this cell apart from the others.
 */
package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.ui.cell.Cell

class CalculateNutritionCell : Cell
