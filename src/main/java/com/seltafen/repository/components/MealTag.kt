/*
 * Holds a meal tag's key, name, enabled flag and order, and prints as its name alone.
 */
package com.seltafen.repository.components

data class MealTag(
    val key: String,
    val name: String,
    val isAppEnabled: Boolean,
    val order: Int
) {
    override fun toString(): String {
        return name
    }
}
