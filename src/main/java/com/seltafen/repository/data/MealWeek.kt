/*
 * Maps the Firestore "data" field to dayDataMap, keyed by string to each MealDayData, and null
 * when absent.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import java.util.HashMap

data class MealWeek(
    @get:PropertyName("data")
    @set:PropertyName("data")
    var dayDataMap: HashMap<String, MealDayData>? = null,

    ): Model()
