/*
 * Wraps a single Workout with the id and path it was given, and toDataObject hands back that same
 * Workout instance.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Workout
import org.json.JSONObject

class WorkoutWrap(
    private val _id: String,
    private val _path: String, val workout: Workout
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
        return workout
    }

}
