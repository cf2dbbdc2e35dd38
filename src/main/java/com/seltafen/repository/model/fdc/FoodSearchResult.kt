/*
 * Holds a paged search response: the totals, the criteria sent back, and a list of foods, each
 * with a flat list of nutrient values. The top-level constants below are shared across the
 * package. They are the nutrient ids matched in FoodDetails.toMacro and the dataType strings that
 * choose branches in gramWeight, serving and servingUnit.
 */
package com.seltafen.repository.model.fdc

import com.squareup.moshi.Json

class FoodSearchResult(
    @Json(name = "totalHits") val totalHits: Int?,
    @Json(name = "currentPage") val currentPage: Int?,
    @Json(name = "totalPages") val totalPages: Int?,
    @Json(name = "foodSearchCriteria") val foodSearchCriteria: SearchCriteria?,
    @Json(name = "foods") val foods: List<Food>?,
) {
    class SearchCriteria(
        @Json(name = "query") val query: String?,
        @Json(name = "generalSearchInput") val generalSearchInput: String?,
        @Json(name = "pageNumber") val pageNumber: Int?,
        @Json(name = "requireAllWords") val requireAllWords: Boolean?,
    )

    class Food(
        @Json(name = "fdcId") val fdcId: Long?,
        @Json(name = "description") val description: String?,
        @Json(name = "dataType") val dataType: String?,
        @Json(name = "gtinUpc") val gtinUpc: String?,
        @Json(name = "publishedDate") val publishedDate: String?,
        @Json(name = "brandOwner") val brandOwner: String?,
        @Json(name = "allHighlightFields") val allHighlightFields: String?,
        @Json(name = "score") val score: Double?,
        @Json(name = "foodNutrients") val foodNutrients: List<Nutrient>?,
    ) {
        /**
         * Unlike FoodDetails.displayName, this returns null when description is null and there is
         * no brand owner.
         */
        fun displayName(): String? {
            var displayName = description
            if (brandOwner.isNullOrEmpty().not()) {
                displayName += " (${brandOwner})"
            }
            return displayName
        }

        /**
         * nutrientId is an Int, while the FDC_*_ID constants are Long, so comparing the two needs
         * a conversion.
         */
        class Nutrient(
            @Json(name = "nutrientId") val nutrientId: Int?,
            @Json(name = "nutrientName") val nutrientName: String?,
            @Json(name = "nutrientNumber") val nutrientNumber: String?,
            @Json(name = "unitName") val unitName: String?,
            @Json(name = "derivationCode") val derivationCode: String?,
            @Json(name = "value") val value: Double?,
        )
    }
}

const val FDC_PROTEIN_ID = 1003L
const val FDC_CAL_ID = 1008L
const val FDC_CARB_ID = 1005L
const val FDC_FAT_ID = 1004L


/**
 * dataType is matched against these by exact, case-sensitive equality. Any other value takes the
 * else branches, which give 100 g, "serving" and "g".
 */
const val TYPE_BRANDED = "Branded"
const val TYPE_SURVEY = "Survey"
const val TYPE_FOUNDATION = "Foundation"
const val TYPE_SR_LEGACY = "SR Legacy"
