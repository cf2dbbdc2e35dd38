/*
 * Holds one recipe entry that Moshi reads from JSON, each property bound by @Json to its key.
 */
package com.seltafen.repository.model.explorehome

import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.data.Macros
import com.squareup.moshi.Json

/**
 * Every field defaults to null, so absent keys simply stay null.
 */
data class ExploreRecipe(
    @Json(name = "_id")
    val _id: String? = null,
    @Json(name = "ref_name")
    val ref_name: String? = null,
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "thumbnail")
    val thumbnail: String? = null,
    @Json(name = "dtype")
    val dtype: String? = null,
    @Json(name = "serving")
    val serving: String? = null,
    @Json(name = "macros")
    val macros: Macros? = null
) : Model()
