/*
 * Captures a possibly null food and passes it on only when run, reading activity.viewModel at that
 * moment rather than at construction.
 */
package com.seltafen.fitness.nutrition.activities

import com.seltafen.repository.data.Food

internal class ScannedFoodAddTask(
    private val food: Food?,
    private val activity: NutritionCategoryActivity
) : Runnable {
    override fun run() {
        // Hands the food returned from the detail screen to the activity's view model.
        activity.viewModel.onFoodAddedFromDetailScreen(food)
    }
}
