/*
 * Moshi-annotated model of a JSON response that wraps one step object. The step holds a tile-data
 * object whose list contains items with title, description and image URL strings. Parsed data
 * nests from response to step to tile data to items.
 */
package com.seltafen.fitness.modules.profile.onboarding.model

import com.squareup.moshi.Json

class GetStartedGoalResponse(
    @Json(name = "step")
    val step: Step
) {
    /**
     * Holds the step's display text, its tile layout (tileType, noOfItemInARow), its selection
     * flags and its unit labels. The Kotlin property units is read from the JSON key unitType.
     */
    data class Step(
        @Json(name = "title")
        val title: String,
        @Json(name = "desc")
        val desc: String,
        @Json(name = "header")
        val header: String,
        @Json(name = "id")
        val id: String,
        @Json(name = "type")
        val type: String,
        @Json(name = "textType")
        val textType: String,
        @Json(name = "tileData")
        val tileData: TitleData,
        @Json(name = "noOfItemInARow")
        val noOfItemInARow: Int,
        @Json(name = "tileType")
        val tileType: String,
        @Json(name = "skipable")
        val skipable: Boolean,
        @Json(name = "multiselect")
        val multiSelect: Boolean,
        @Json(name = "newEntryAllowed")
        val newEntryAllowed: Boolean,
        @Json(name = "unitType")
        val units: List<String>
    )

    /**
     * The property is named Items, the same name as its element type, and it is read from the JSON
     * key items.
     */
    data class TitleData(
        @Json(name = "items")
        val Items: List<Items>
    )

    data class Items(
        @Json(name = "title")
        val title: String,
        @Json(name = "desc")
        val desc: String,
        @Json(name = "imgUrl")
        val imgUrl: String
    )
}
