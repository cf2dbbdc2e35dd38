/*
 * Models a whole explore meal plan for Moshi decoding, holding its descriptive text, Macros totals
 * and the ExploreMealGroup list, all nullable with null defaults.
 */
package com.seltafen.repository.model.explorehome

import com.seltafen.repository.data.Macros
import com.squareup.moshi.Json

data class ExploreMealPlan(
    @Json(name = "title") val title: String? = null,
    @Json(name = "ref_name") val ref_name: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "thumbnail") val thumbnail: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "diet_type") val diet_type: String? = null,
    @Json(name = "units") val units: String? = null,
    @Json(name = "macros") val macros: Macros? = null,
    @Json(name = "groups") val groups: List<ExploreMealGroup>? = null
)
