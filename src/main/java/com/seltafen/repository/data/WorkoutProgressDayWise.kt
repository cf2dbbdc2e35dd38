/*
 * Holds one day's workout record as a Firestore-mapped model: the aggregate's numbers and times
 * plus plan id, type, workout id and a log of per-entry maps. Getter and setter annotations bind
 * each property to its Firestore field name. Every parameter is nullable with a default, so Kotlin
 * also emits a no-argument constructor that mapping code can call before using the setters.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

/**
 * Numbers default to 0, the flag to false, timestamps to null and the log to an empty list, so a
 * field missing from a stored document keeps that default.
 */
data class WorkoutProgressDayWise(
    @get:PropertyName("cals") @set:PropertyName("cals")
    var cals: Int? = 0,
    @get:PropertyName("avg_hr") @set:PropertyName("avg_hr")
    var avg_hr: Int? = 0,
    @get:PropertyName("max_hr") @set:PropertyName("max_hr")
    var max_hr: Int? = 0,
    @get:PropertyName("min_hr") @set:PropertyName("min_hr")
    var min_hr: Int? = 0,
    @get:PropertyName("exCount") @set:PropertyName("exCount")
    var exCount: Int? = 0,
    @get:PropertyName("duration") @set:PropertyName("duration")
    var duration: Int? = 0,
    @get:PropertyName("completed") @set:PropertyName("completed")
    var completed: Int? = 0,
    @get:PropertyName("is_complete") @set:PropertyName("is_complete")
    var is_complete: Boolean? = false,
    @get:PropertyName("feedback") @set:PropertyName("feedback")
    var feedback: Int? = 0,
    @get:PropertyName("date") @set:PropertyName("date")
    var date: Timestamp? = null,
    @get:PropertyName("end_time") @set:PropertyName("end_time")
    var end_time: Timestamp? = null,
    @get:PropertyName("start_time") @set:PropertyName("start_time")
    var start_time: Timestamp? = null,
    @get:PropertyName("plan_id") @set:PropertyName("plan_id")
    var plan_id: String? = "",
    @get:PropertyName("type") @set:PropertyName("type")
    var type: String? = "",
    @get:PropertyName("workoutId") @set:PropertyName("workoutId")
    var workoutId: String? = "",
    @get:PropertyName("log") @set:PropertyName("log")
    var log: List<HashMap<String, Any>>? = listOf()
) : Model() {

}
