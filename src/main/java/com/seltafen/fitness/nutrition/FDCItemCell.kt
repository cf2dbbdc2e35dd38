/*
 * Cell data wrapping one FoodSearchResult.Food with a myFoodPath string and a mutable quantity.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.model.fdc.FoodSearchResult

class FDCItemCell(
        val myFoodPath: String,
        val fdcFood: FoodSearchResult.Food,
        var quantity: Double
) : Cell
