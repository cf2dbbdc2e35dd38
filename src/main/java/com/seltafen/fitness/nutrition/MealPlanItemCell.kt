/*
 * Cell data for a meal plan item: a fixed FoodItem and remote path, plus mutable recipe, quantity
 * and alternative; recipe and alternative may be null, and alternative defaults to null.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.data.Alternatives
import com.seltafen.repository.data.FoodItem

class MealPlanItemCell(
    val remotePath: String,
    val foodItem: FoodItem,
    var recipe: FoodRecipeWrap?,
    var quantity: Double,
    var alternative: Alternatives? = null
) : Cell
