/*
 * Groups food entries under one type with a calories total, mapped by Firestore field names.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

/**
 * The calories value is stored as given and is not computed from foodItems here.
 */
data class DayGroup(
    @get:PropertyName("calories") @set:PropertyName("calories") var calories: Double = 0.0,
    @get:PropertyName("food_items") @set:PropertyName("food_items") var foodItems: MutableList<DayFoodItem>? = null,
    @get:PropertyName("type") @set:PropertyName("type") var type: String = ""
)
