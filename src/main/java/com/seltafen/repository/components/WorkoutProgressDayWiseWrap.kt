package com.seltafen.repository.components

import com.seltafen.repository.data.WorkoutProgressDayWise
import org.json.JSONObject

/**
 * Constructor takes path before id, unlike WorkoutWrap and WorkoutDayWiseWrap which take id first.
 */
class WorkoutProgressDayWiseWrap(
    val _path: String,
    val _id: String,
    val workoutProgress: WorkoutProgressDayWise
) : Wrap {

    override fun getRemotePath(): String {
        return _path
    }

    override fun getId(): String {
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

    var exerciseUserRepsData: HashMap<String, Any> = HashMap()

}
