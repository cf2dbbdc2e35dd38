/*
 * Pairs three catalog kinds with string values; FOODRECIPES uses foodRecipesSupps here.
 */
package com.seltafen.repository.data

enum class FetchCatalogStoreType(val value: String) {
    WORKOUTS("workouts"),
    FOODRECIPES("foodRecipesSupps"),
    MEALS("meals")
}
