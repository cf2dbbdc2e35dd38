/*
 * Wraps the meal plan reply, where success and mealplan are required, and maps one food item's
 * data onto a new ExploreFood.
 */
package com.seltafen.repository.model.explorehome

import com.squareup.moshi.Json
import com.seltafen.repository.data.ExploreFood

data class ExploreMealPlanResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "mealplan") val mealplan: ExploreMealPlan
)

fun ExploreMealFoodItemData.toExploreFood(fQuantity: Float?): ExploreFood {
    return ExploreFood().apply {
        // Inside apply, the new object's members take precedence over the source item's same-named
        // ones, so the qualifier is needed to read the source item.
        id = this@toExploreFood.id
        ref_name = this@toExploreFood.ref_name
        dtype = this@toExploreFood.dtype
        displayName = title
        ingredients = listOf()
        macro = macros
        // Missing serving text becomes empty and missing size 0.0; a null fQuantity leaves
        // quantity null, and 1.5f gives 1.5.
        serving = this@toExploreFood.serving ?: ""
        servingSize = serving_size ?: 0.0
        eServingUnit = serving_unit ?: ""
        servingType = serving_type ?: ""
        thumbnail = this@toExploreFood.thumbnail
        quantity = fQuantity?.toDouble()
    }
}
