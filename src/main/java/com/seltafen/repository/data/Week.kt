/*
 * Maps a week's Firestore document fields onto nullable properties; every parameter defaults to
 * null, so Firestore can build it without arguments.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class Week(
    @get:PropertyName("days") @set:PropertyName("days") var days: MutableList<Day>? = null,
    @get:PropertyName("activity") @set:PropertyName("activity") var activity: Activity? = null,
    @get:PropertyName("water")
    @set:PropertyName("water")
    var water: WaterData? = null,
    @get:PropertyName("data") @set:PropertyName("data") var dayDataMap: HashMap<String, DayData>? =
        null
) :
    Model()
