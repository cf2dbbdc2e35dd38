/*
 * Pairs a WorkoutProgressDayWise with the path and id passed to it, and also holds a mutable map
 * for per-exercise user reps data.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.WorkoutProgressDayWise
import org.json.JSONObject

class WorkoutProgressDayWiseWrap(
    val _path: String,
    val _id: String,
    val workoutProgress: WorkoutProgressDayWise
) : Wrap {

    override val remotePath: String get() {
        return _path
    }

    override val id: String get() {
        return _id
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        TODO("Not yet implemented")
    }

    /**
     * Starts empty for each instance and is filled separately from workoutProgress.
     */
    var exerciseUserRepsData: HashMap<String, Any> = HashMap()

}

/**
 * A package-level constant, shared by every file in this package.
 */
const val WORKOUT_LOG = "log"
