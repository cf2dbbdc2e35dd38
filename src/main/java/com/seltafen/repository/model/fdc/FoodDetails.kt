/*
 * Maps a food detail response, read through its Json-named fields, into a UserFoodItem for the
 * app. toDataObject combines displayName, serving, gramWeight, servingUnit and toMacro. gramWeight
 * sets the portion in grams, and toMacro scales each per-100 g nutrient amount to that portion, so
 * both depend on dataType matching one of the TYPE_ constants. serving reads the serving tag group
 * from TagsRepository to pick the tag key that fits the portion text.
 */
package com.seltafen.repository.model.fdc

import com.seltafen.repository.components.Wrap
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.TAGS
import com.seltafen.repository.data.UserFoodItem
import com.seltafen.repository.util.UnitUtils
import com.squareup.moshi.Json
import org.json.JSONObject

class FoodDetails(
    @Json(name = "foodClass") val foodClass: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "brandOwner") val brandOwner: String?,
    @Json(name = "gtinUpc") val gtinUpc: String?,
    @Json(name = "dataSource") val dataSource: String?,
    @Json(name = "modifiedDate") val modifiedDate: String?,
    @Json(name = "availableDate") val availableDate: String?,
    @Json(name = "marketCountry") val marketCountry: String?,
    @Json(name = "servingSize") val servingSize: Double?,
    @Json(name = "servingSizeUnit") val servingSizeUnit: String?,
    @Json(name = "householdServingFullText") val householdServingFullText: String?,
    @Json(name = "brandedFoodCategory") val brandedFoodCategory: String?,
    @Json(name = "dataType") val dataType: String?,
    @Json(name = "fdcId") val fdcId: Long?,
    @Json(name = "publicationDate") val publicationDate: String?,
    @Json(name = "foodNutrients") val foodNutrients: List<FoodNutrient>?,
    @Json(name = "foodPortions") val foodPortions: List<FoodPortion>?,
) : Wrap {

    /**
     * A null fdcId gives the string "null", not a null id.
     */
    override val id: String get() {
        return fdcId.toString()
    }

    override val remotePath: String get() {
        TODO("Not yet implemented")
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }


    /**
     * Ref name and display name are the same value. A missing serving label becomes an empty string.
     */
    override fun toDataObject(): Any {
        // servingSize and macros both come from gramWeight(), so the stored macros describe
        // exactly that many grams of the food.
        return UserFoodItem(
            displayName = displayName(),
            refName = displayName(),
            serving = serving() ?: "",
            servingSize = gramWeight(),
            servingUnit = servingUnit(),
            macros = toMacro()
        )
    }

    /**
     * Appends the brand owner in parentheses only when it is non-empty, e.g. "Oats" and "Acme"
     * give "Oats (Acme)". A null description with no brand gives an empty string.
     */
    fun displayName(): String {
        var displayName = description
        if (brandOwner?.isNotEmpty() == true) {
            displayName += " (${brandOwner})"
        }
        return displayName?:""
    }

    fun toMacro(): Macros {
        val macros = Macros()
        // Keeps only the four macro nutrients. Entries whose nutrient or id is null drop out, and
        // when an id repeats, the later entry overwrites the earlier one.
        foodNutrients?.filter { it.nutrient?.id == FDC_PROTEIN_ID
                || it.nutrient?.id == FDC_CAL_ID
                || it.nutrient?.id == FDC_CARB_ID
                || it.nutrient?.id == FDC_FAT_ID
        }?.forEach {
            // A missing amount counts as 0.0. Example: 10 g protein per 100 g with a 30 g portion
            // gives 10 * 30 / 100 = 3.0.
            val perGram = it.amount?.let { amount -> perGramWeight(amount, gramWeight()) } ?: 0.0
            when(it.nutrient?.id) {
                FDC_PROTEIN_ID -> macros.protein = perGram
                FDC_FAT_ID -> macros.fat = perGram
                FDC_CARB_ID -> macros.carbs = perGram
                FDC_CAL_ID -> macros.calories = perGram
            }
        }
        return macros
    }

    // Nutrient amounts are given per 100 g
    fun perGramWeight(nutrient: Double, gramWeight: Double) = (nutrient * gramWeight)/100.0

    /**
     * Grams in one portion. Branded foods use servingSize as given, with null becoming 0.0. The
     * other three types divide the first portion's gramWeight by its amount, e.g. 240 g for an
     * amount of 2 gives 120 g; a missing gramWeight gives 0.0 and a missing amount divides by 1.
     * With no portions, or with any other dataType, it returns 100.0, so toMacro keeps the per-100
     * g amounts unchanged.
     */
    fun gramWeight(): Double {
        return when(dataType) {
            TYPE_BRANDED -> servingSize?:0.0
            TYPE_SURVEY, TYPE_SR_LEGACY, TYPE_FOUNDATION -> {
                val portion = foodPortions?.getOrNull(0)
                if (portion != null) (portion.gramWeight?:0.0)/(portion.amount?:1.0) else 100.0
            }
            else -> {
                100.0
            }
        }
    }

    /**
     * Returns a key from the serving tag group. It returns null when that group or its map is
     * missing, and toDataObject turns that null into an empty string.
     */
    fun serving(): String? {
        var unitServing: String? = null
        val listGroup =  TagsRepository.getTagWrap(TAGS.SERVING.value)
        // The first pass sets a default: the first key whose value is "serving", or the literal
        // "serving" when no key has that value, since filter returns an empty map rather than
        // null.
        listGroup?.hashMap?.filter {
            listGroup?.valueOf(it.key) == "serving"
        }?.let {
            unitServing = it.keys.firstOrNull() ?: "serving"
        }
        // Portion text to match against the tags comes from a different field for each dataType:
        // household text for Branded, the first portion's modifier for SR Legacy, and its measure
        // unit name for Survey and Foundation.
        var opt = when(dataType) {
            TYPE_BRANDED -> householdServingFullText
            TYPE_SR_LEGACY -> {
                val portion = foodPortions?.getOrNull(0)
                portion?.modifier
            }
            TYPE_SURVEY, TYPE_FOUNDATION -> {
                foodPortions?.getOrNull(0)?.measureUnit?.name
            }
            else -> {
                "serving"
            }
        }
        // A null from those fields falls back to "serving", which then matches a tag whose value
        // is "serving".
        if (opt == null) opt = "serving"
        // Pick the first serving tag whose label and the portion text contain one another
        listGroup?.hashMap?.filter {
            (opt?:"").contains(listGroup?.valueOf(it.key) ?: it.key) ||
                    listGroup?.valueOf(it.key)?.contains(opt?:"")?:false
        }?.let {
            // With no match, the default from the first pass stays.
            unitServing = it.keys.firstOrNull() ?: unitServing
        }
        return unitServing
    }

    /**
     * Branded foods keep their own serving unit, defaulting to "g". Every other type reports grams
     * because gramWeight returns grams for them.
     */
    fun servingUnit() = when(dataType) {
        TYPE_BRANDED -> servingSizeUnit?: "g"
        else -> "g"
    }.let {
        UnitUtils.unitToString(it)
    }


    /**
     * toMacro reads only nutrient?.id and amount from each entry, treating amount as a value per
     * 100 g.
     */
    class FoodNutrient(
        @Json(name = "type") val type: String?,
        @Json(name = "id") val id: Long?,
        @Json(name = "dataPoints") val dataPoints: Int?,
        @Json(name = "max") val max: Double?,
        @Json(name = "min") val min: Double?,
        @Json(name = "median") val median: Double?,
        @Json(name = "amount") val amount: Double?,
        @Json(name = "minYearAcquired") val minYearAcquired: Int?,
        @Json(name = "nutrient") val nutrient: Nutrient?,
    ) {
        class Nutrient(
            @Json(name = "id") val id: Long?,
            @Json(name = "number") val number: String?,
            @Json(name = "name") val name: String?,
            @Json(name = "rank") val rank: Int?,
            @Json(name = "unitName") val unitName: String?,
        )
    }

    /**
     * serving and gramWeight look only at the first portion in the list.
     */
    class FoodPortion(
        @Json(name = "id") val id: Long?,
        @Json(name = "modifier") val modifier: String?,
        @Json(name = "gramWeight") val gramWeight: Double?,
        @Json(name = "dataPoints") val dataPoints: Int?,
        @Json(name = "minYearAcquired") val minYearAcquired: Int?,
        @Json(name = "amount") val amount: Double?,
        @Json(name = "sequenceNumber") val sequenceNumber: Int?,
        @Json(name = "measureUnit") val measureUnit: MeasureUnit?,
    ) {
        class MeasureUnit(
            @Json(name = "id") val id: Long?,
            @Json(name = "name") val name: String?,
            @Json(name = "abbreviation") val abbreviation: String?,
        )
    }

}
