/*
 * Holds one workout's totals (calories, average, max and min heart rate, exercise count, duration,
 * completion, feedback, date and start/end times). Each property is tied to the Firestore field of
 * the same name on both getter and setter. Every field is non-null with no default, so all values
 * must be supplied when it is built.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import java.util.Date

/**
 * Times here are java.util.Date, whereas the day-wise record uses Firebase Timestamp.
 */
data class WorkoutProgressAggregate(
    @get:PropertyName("cals") @set:PropertyName("cals")
    var cals: Int,
    @get:PropertyName("avg_hr") @set:PropertyName("avg_hr")
    var avg_hr: Int,
    @get:PropertyName("max_hr") @set:PropertyName("max_hr")
    var max_hr: Int,
    @get:PropertyName("min_hr") @set:PropertyName("min_hr")
    var min_hr: Int,
    @get:PropertyName("exCount") @set:PropertyName("exCount")
    var exCount: Int,
    @get:PropertyName("duration") @set:PropertyName("duration")
    var duration: Int,
    @get:PropertyName("completed") @set:PropertyName("completed")
    var completed: Int,
    @get:PropertyName("is_complete") @set:PropertyName("is_complete")
    var is_complete: Boolean,
    @get:PropertyName("feedback") @set:PropertyName("feedback")
    var feedback: Int,
    @get:PropertyName("date") @set:PropertyName("date")
    var date: Date,
    @get:PropertyName("end_time") @set:PropertyName("end_time")
    var end_time: Date,
    @get:PropertyName("start_time") @set:PropertyName("start_time")
    var start_time: Date
) : Model() {

}
