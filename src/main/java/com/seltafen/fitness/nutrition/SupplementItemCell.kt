/*
 * Pairs a FoodItem with an optional Alternatives and a nullable recipeWrap that callers must pass,
 * since it has no default.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.data.Alternatives
import com.seltafen.repository.data.FoodItem

class SupplementItemCell(val supplement : FoodItem,val alternative : Alternatives? = null,var recipeWrap: FoodRecipeWrap? ) : Cell
