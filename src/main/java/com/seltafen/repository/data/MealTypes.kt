/*
 * Two meal kinds, each with a lowercase stored value and a capitalized display label.
 */
package com.seltafen.repository.data

enum class MealTypes(val value: String, val displayValue: String) {
    MACROS("macros", "Macros"),
    FOOD("food", "Food"),
}
