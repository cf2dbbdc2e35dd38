/*
 * Helpers for nutrition cells: a test for recipe-backed FoodItemCells and a formatter that rounds
 * serving amounts to quarters.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.support.extension.format
import com.seltafen.repository.components.FoodRecipeWrap

/**
 * True only when food is a FoodRecipeWrap; a null food gives false.
 */
fun FoodItemCell.isAssignedMeal(): Boolean {
    return this.food is FoodRecipeWrap
}

// Snaps the fractional part to the nearest quarter; anything else falls back to one decimal place.
fun Double.formatServing(): String {
    val formatted = this.format(2)
    if (formatted.contains(".")) {
        val parts = formatted.split(".")
        if (parts.size > 1) {
            var currentVal = parts[0].toInt()
            var decimalPart = 0
            // If format(2) gives "1.49", 49 falls in 47..53 and yields "1.5"; "2.98" rolls up to
            // "3"; "1.10" matches no range and returns format(1).
            when (parts[1].toInt()) {
                in 22..27 -> decimalPart = 25
                in 47..53 -> decimalPart = 5
                in 72..77 -> decimalPart = 75
                in 97..99 -> currentVal++
                else -> return format(1)
            }

            val decimalString = if (decimalPart > 0) {
                "$currentVal.$decimalPart"
            } else {
                "$currentVal"
            }

            return decimalString
        }
    }

    return format(1)
}
