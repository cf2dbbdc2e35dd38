/*
 * Holds onboarding steps read from JSON with Moshi: each step carries display text, layout
 * settings and a nested item list whose selection flags stay changeable after parsing.
 */
package com.seltafen.fitness.modules.profile.onboarding.model

import com.squareup.moshi.Json

class OnBoardingResponse(@field:Json(name = "steps") val steps: List<Steps>) {

    /**
     * The JSON key unitType fills units and multiselect fills multiSelect; tileData is var so a
     * step's items can be replaced.
     */
    data class Steps(
        @field:Json(name = "title") val title: String,
        @field:Json(name = "desc") val desc: String,
        @field:Json(name = "header") val header: String,
        @field:Json(name = "id") val id: String,
        @field:Json(name = "type") val type: String,
        @field:Json(name = "textType") val textType: String,
        @field:Json(name = "tileData") var tileData: TitleData,
        @field:Json(name = "noOfItemInARow") val noOfItemInARow: Int,
        @field:Json(name = "tileType") val tileType: String,
        @field:Json(name = "skipable") val skipable: Boolean,
        @field:Json(name = "multiselect") val multiSelect: Boolean,
        @field:Json(name = "newEntryAllowed") val newEntryAllowed: Boolean,
        @field:Json(name = "unitType") val units: List<String>
    )

    /**
     * Wraps the JSON items array; Items is var so the list can be swapped.
     */
    data class TitleData(@field:Json(name = "items") var Items: List<Items>)

    /**
     * isSelected is the only var here, so selection is recorded on the parsed item itself.
     */
    data class Items(
        @field:Json(name = "title") val title: String,
        @field:Json(name = "isSelected") var isSelected: Boolean,
        @field:Json(name = "desc") val desc: String,
        @field:Json(name = "imgUrl") val imgUrl: String
    )
}
