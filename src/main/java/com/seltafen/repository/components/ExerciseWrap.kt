/*
 * Pairs one ExerciseModel with an id and a remote path behind the Wrap interface, and turns two of
 * its nullable video flags into plain booleans.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.ExerciseModel
import org.json.JSONObject

class ExerciseWrap(private val _id: String, private val _path: String,
                   val exercise: ExerciseModel) : Wrap {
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
        return exercise
    }

    override val remotePath: String get() {
        return _path
    }

    /**
     * A null isMuteVideo counts as not muted, and isSquareVideo below also treats a null
     * isCropSquare as false.
     */
    fun isVideoMute(): Boolean {
        return exercise.isMuteVideo ?: false
    }

    fun isSquareVideo(): Boolean {
        return exercise.isCropSquare ?: false
    }


}
