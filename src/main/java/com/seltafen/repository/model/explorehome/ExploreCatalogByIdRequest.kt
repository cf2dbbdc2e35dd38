/*
 * Request body keyed by the required cid; workout, schedule and food-recipe id lists default to
 * null, so callers send only those they need.
 */
package com.seltafen.repository.model.explorehome

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class ExploreCatalogByIdRequest(
   @field:Json(name = "cid")
   val cid: String,

   @field:Json(name = "workouts")
   val workouts: List<String>? = null,

   @field:Json(name = "schedules")
   val schedules: List<String>? = null,

   @field:Json(name = "foodrecipes")
   val foodrecipes: List<String>? = null
)
