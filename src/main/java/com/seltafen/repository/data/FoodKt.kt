@file:JvmName("FoodKt")

package com.seltafen.repository.data

import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.model.search.SearchFoodItem

/**
 * True for search and explore items, trainer-owned user food, or library, Nutritionix and FDC
 * types; a null receiver gives false.
 */
fun Food?.hasOtherServings(): Boolean {
    val ingestionType = this?.getType()
    return this is SearchFoodItem || this is ExploreFood ||
            (this is UserFoodItemWrap && foodItem.isTrainerFoodItem == true) ||
            (ingestionType == FoodType.LIBRARY.value || ingestionType == FoodType.NUTRITIONIX.value || ingestionType == FoodType.FDC.value)
}
