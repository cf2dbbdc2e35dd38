/*
 * Cell data pairing a logged DayFoodItem and its remote path with an optional recipe wrapper and a
 * mutable quantity.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.data.DayFoodItem

class AddedFoodItemCell(
        val remotePath: String,
        val dayFoodItem: DayFoodItem,
        var recipe: FoodRecipeWrap?,
        var quantity: Double
) : Cell
