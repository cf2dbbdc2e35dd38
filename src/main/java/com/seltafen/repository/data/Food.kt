/*
 * Defines what each food the app works with exposes (names, servings, macros, ingredients and
 * steps) and keeps it Parcelable. getMacros defaults to the current getServing() result, and
 * ingredientsV2 and isViewOnlyFood have defaults, so implementers may skip them.
 */
package com.seltafen.repository.data

import android.os.Parcelable
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.model.search.SearchFoodItem

interface Food : Parcelable {

    fun getType(): String?

    fun id(): String

    fun ingredients(): List<Ingredients>?

    fun getMacros(serving: Serving = getServing()): Macros

    fun getServing(category: String? = null): Serving

    fun getBaseServing(category: String? = null): Serving

    fun saveServing(serving: Serving, category: String? = null)

    val name: String?

    val description: String?

    val picUrl: String?

    val servingUnit: String

    fun getDocumentList(): List<Document>?

    fun getServingOptions(): List<Serving>?

    fun stepsToPrepare(): List<String>?

    fun ingredientsV2(): List<IngredientsV2>? {
        return null
    }

    fun isViewOnlyFood(): Boolean {
        return false
    }
}

fun Food?.hasOtherServings(): Boolean {
    val ingestionType = this?.getType()
    // A null receiver gives false, because it matches no is check and its type comes out null.
    // Library, nutritionix and fdc type strings also count.
    return this is SearchFoodItem || this is ExploreFood ||
            (this is UserFoodItemWrap && foodItem.isTrainerFoodItem == true) ||
            (ingestionType == FoodType.LIBRARY.value || ingestionType == FoodType.NUTRITIONIX.value || ingestionType == FoodType.FDC.value)
}
