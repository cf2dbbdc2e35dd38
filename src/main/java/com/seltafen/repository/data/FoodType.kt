/*
 * Type strings that hasOtherServings compares against the result of getType().
 */
package com.seltafen.repository.data

enum class FoodType(val value: String) {
    RECIPE("recipe"),
    FOOD("food"),
    FDC("fdc"),
    MANUAL("manual"),
    LIBRARY("library"),
    NUTRITIONIX("nutritionix")
}
