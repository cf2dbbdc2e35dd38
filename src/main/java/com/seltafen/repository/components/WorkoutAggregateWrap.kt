/*
 * Holds the workout progress aggregate, a map of WorkoutProgress keyed by string, with its remote
 * path and id. toDataObject returns that same map, not a copy.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES
import com.seltafen.repository.data.WorkoutProgress
import org.json.JSONObject

class WorkoutAggregateWrap(
    val _path: String,
    val _id: String,
    val map: HashMap<String, WorkoutProgress>
) : BaseAggregateWrap() {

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
         * The aggregate key is used as the id, and the path comes from AggregateRepository for
         * that key; the constructor takes the path first, then the id.
         */
        fun makeWrap(map: HashMap<String, WorkoutProgress>): WorkoutAggregateWrap {
            return WorkoutAggregateWrap(
                AggregateRepository.activeAggregateOf(AGGREGATES.WORKOUT.value),
                AGGREGATES.WORKOUT.value,
                map
            )
        }

    }
}
