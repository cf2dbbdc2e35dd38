/*
 * Cell data for a food row: a fixed path and hasAlts, with mutable food, logged item, assigned
 * item, quantity and display flags.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.DayFoodItem
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.FoodItem

/**
 * quantityToAdd defaults to 1.0, and isMarkedForDeletion is a nullable Boolean, so null is a third
 * state apart from false.
 */
class FoodItemCell(
        val path: String,
        var category: String,
        var food: Food?,
        var loggedItem: DayFoodItem?,
        var assignedFoodItem: FoodItem? = null,
        var quantityToAdd: Double = 1.0,
        var isAdded: Boolean = false,
        val hasAlts: Boolean = false,
        var showDivider: Boolean = false,
        var isMarkedForDeletion: Boolean? = null
) : Cell
