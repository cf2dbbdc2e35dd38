/*
 * Describes one workout session's progress: heart-rate figures, calories, exercise count,
 * duration, start and end times, completion, feedback, notes and source. It extends Model. Each
 * property keeps one field name for Firestore through PropertyName on getter and setter, and
 * SerializedName gives Gson the same snake_case key where the Kotlin name differs, as with exCount
 * or start_time.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Firestore can build an instance with no arguments.
 * exerciseCount starts at 1, the other counts at 0, and the timestamps and source start null.
 */
data class WorkoutProgress(
    @SerializedName("avg_hr") @get:PropertyName("avg_hr") @set:PropertyName("avg_hr") var avg_hr: Int? = 0,
    @SerializedName("min_hr") @get:PropertyName("min_hr") @set:PropertyName("min_hr") var min_hr: Int? = 0,
    @SerializedName("max_hr") @get:PropertyName("max_hr") @set:PropertyName("max_hr") var max_hr: Int? = 0,
    @SerializedName("cals") @get:PropertyName("cals") @set:PropertyName("cals") var cals: Int? = 0,
    @SerializedName("exCount") @get:PropertyName("exCount") @set:PropertyName("exCount") var exerciseCount: Int? = 1,
    @get:PropertyName("completed") @set:PropertyName("completed") var completed: Int? = 0,
    @get:PropertyName("duration") @set:PropertyName("duration") var duration: Int? = 0,
    @get:PropertyName("date") @set:PropertyName("date") var date: Timestamp? = null,
    @get:PropertyName("is_complete") @set:PropertyName("is_complete") var is_complete: Boolean? = false,
    @get:PropertyName("feedback") @set:PropertyName("feedback") var feedback: Int? = 0,
    @get:PropertyName("notes") @set:PropertyName("notes") var notes: String = "",
    @SerializedName("start_time") @get:PropertyName("start_time") @set:PropertyName("start_time") var startTime: Timestamp? = null,
    @SerializedName("end_time") @get:PropertyName("end_time") @set:PropertyName("end_time") var endTime: Timestamp? = null,
    @get:PropertyName("source") @set:PropertyName("source") var source: String? = null
) : Model()
