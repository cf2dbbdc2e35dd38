/*
 * Wraps a two-level map of ODWorkoutAggregate values as the OD_WORKOUT aggregate, giving it an id
 * and a remote path so it fits the BaseAggregateWrap contract. toDataObject returns the nested map
 * as stored.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES
import com.seltafen.repository.data.ODWorkoutAggregate
import java.util.HashMap
import org.json.JSONObject

/**
 * Unlike the other aggregate wraps shown, _id and _path are public here, so callers can read them
 * directly as well as through id and remotePath.
 */
class ODWorkoutAggregateWrap(
    val _id: String,
    val _path: String,
    val map: HashMap<String, HashMap<String, ODWorkoutAggregate>>
) : BaseAggregateWrap() {

    companion object {
        /**
         * Id uses AGGREGATES.OD_WORKOUT and the path is looked up with AGGREGATES.OD_WORKOUT, so
         * the two keys match.
         */
        fun makeWrap(map: HashMap<String, HashMap<String, ODWorkoutAggregate>>): ODWorkoutAggregateWrap {
            return ODWorkoutAggregateWrap(
                AGGREGATES.OD_WORKOUT.value,
                AggregateRepository.activeAggregateOf(AGGREGATES.OD_WORKOUT.value),
                map
            )
        }
    }

    override val id: String get() = _id
    override val remotePath: String get() = _path
    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any = map

}
