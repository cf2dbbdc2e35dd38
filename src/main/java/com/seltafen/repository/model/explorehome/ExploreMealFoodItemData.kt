/*
 * Details of a food entry; every field is nullable and defaults to null, so a missing key leaves
 * it null.
 */
package com.seltafen.repository.model.explorehome

import androidx.annotation.Keep
import com.seltafen.repository.data.Macros
import com.squareup.moshi.Json

/**
 * The JSON key type maps to the property ttype, apart from dtype; serving text sits beside a
 * numeric serving_size with its serving_type and serving_unit.
 */
@Keep
data class ExploreMealFoodItemData(
    @field:Json(name = "id") val id: String? = null,
    @field:Json(name = "title") val title: String? = null,
    @field:Json(name = "ref_name") val ref_name: String? = null,
    @field:Json(name = "thumbnail") val thumbnail: String? = null,
    @field:Json(name = "type") val ttype: String? = null,
    @field:Json(name = "dtype") val dtype: String? = null,
    @field:Json(name = "serving") val serving: String? = null,
    @field:Json(name = "serving_size") val serving_size: Double? = null,
    @field:Json(name = "serving_type") val serving_type: String? = null,
    @field:Json(name = "serving_unit") val serving_unit: String? = null,
    @field:Json(name = "macros") val macros: Macros? = null
)
