/*
 * One recipe hit: an optional _id plus the recipe under data, with annotations on the backing
 * fields.
 */
package com.seltafen.repository.model.search

import com.squareup.moshi.Json

data class RecipeSearchData(
    @field:Json(name = "_id") val id : String? = null,
    @field:Json(name = "data") val recipe: SearchFoodItem
)
