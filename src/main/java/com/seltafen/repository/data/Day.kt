/*
 * Holds one day's stored record: each property maps to a short Firestore key such as ml, sl or wo.
 * Every field is nullable with a null default, so missing keys simply stay null.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class Day(

    @get:PropertyName("id")
    @set:PropertyName("id")
    var dailyId: String? = null,

    @get:PropertyName("activity")
    @set:PropertyName("activity")
    var activity: Activity? = null,

    @get:PropertyName("ml")
    @set:PropertyName("ml")
    var meals: List<Meals>? = null,

    @get:PropertyName("sl")
    @set:PropertyName("sl")
    var supplements: List<Meals>? = null,

    @get:PropertyName("wo")
    @set:PropertyName("wo")
    var workout: List<Workout>? = null
) : Model()
