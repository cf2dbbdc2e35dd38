/*
 * Holds the workout target aggregate, a map of WorkoutTarget keyed by string, with its remote path
 * and id. toDataObject returns the map itself.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES_TARGET
import com.seltafen.repository.data.WorkoutTarget
import org.json.JSONObject

class WorkoutTargetWrap(
    val _path: String,
    val _id: String,
    val map: HashMap<String, WorkoutTarget>
) :
    BaseAggregateWrap() {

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
        return map
    }

    companion object {
        /**
         * Built like the progress aggregate, but keyed by AGGREGATES_TARGET.WORKOUT: that key is
         * the id, and AggregateRepository supplies the path for it, passed first to the
         * constructor.
         */
        fun makeWrap(map: HashMap<String, WorkoutTarget>): WorkoutTargetWrap {
            return WorkoutTargetWrap(
                AggregateRepository.activeAggregateOf(AGGREGATES_TARGET.WORKOUT.value),
                AGGREGATES_TARGET.WORKOUT.value,
                map
            )
        }

    }
}
