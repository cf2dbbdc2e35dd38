/*
 * Firestore-mapped meal group holding calories, food items, supplements, a type, an "iftime"
 * string and notes; the Kotlin foodItems property is stored under "food_items".
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

/**
 * Type and notes are non-null and default to empty strings; iftime defaults to empty but may still
 * hold null.
 */
data class MealGroup(

    @get:PropertyName("calories")
    @set:PropertyName("calories")
    var calories: Double? = null,

    @get:PropertyName("food_items")
    @set:PropertyName("food_items")
    var foodItems: List<FoodItem>? = null,

    @get:PropertyName("supplements")
    @set:PropertyName("supplements")
    var supplements: List<FoodItem>? = null,

    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String = "",

    @get:PropertyName("iftime")
    @set:PropertyName("iftime")
    var iftime: String? = "",

    @get:PropertyName("notes")
    @set:PropertyName("notes")
    var notes: String = ""
)
