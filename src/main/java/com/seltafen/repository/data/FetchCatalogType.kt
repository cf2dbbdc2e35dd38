/*
 * Pairs the same three catalog kinds with values; FOODRECIPES maps to foodRecipes.
 */
package com.seltafen.repository.data

enum class FetchCatalogType(val value: String) {
    WORKOUTS("workouts"),
    FOODRECIPES("foodRecipes"),
    MEALS("meals")
}
