/*
 * Maps one Firestore document to and from Kotlin; every property is read and written under the key
 * in its PropertyName annotation, which is set on both getter and setter.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * Every parameter has a default, so Kotlin also emits the no-argument constructor that Firestore's
 * mapper needs; any absent key leaves its field null.
 */
data class DayData(
    @get:PropertyName("id") @set:PropertyName("id") var id: String? = null,
    @get:PropertyName("wa") @set:PropertyName("wa") var wa: List<String>? = null,
    @get:PropertyName("wb") @set:PropertyName("wb") var wb: List<String>? = null,
    @get:PropertyName("ma") @set:PropertyName("ma") var ma: MealConfig? = null,
    @get:PropertyName("mb") @set:PropertyName("mb") var mb: MealConfig? = null,
    @get:PropertyName("sa") @set:PropertyName("sa") var sa: MealConfig? = null,
    @get:PropertyName("sb") @set:PropertyName("sb") var sb: MealConfig? = null,
    @get:PropertyName("copy")
    @set:PropertyName("copy")
    var copy: HashMap<String, Workout>? = null
) : Model()
