/*
 * Wraps a string-keyed map of ExerciseMaxType values as the exercise aggregate. Its id is the
 * EXERCISE aggregate value, its remote path comes from AggregateRepository, and toDataObject
 * returns the map itself.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES
import com.seltafen.repository.data.ExerciseMaxType
import org.json.JSONObject

class ExerciseAggregateWrap(
    private val _id: String,
    private val _path: String,
    val map: HashMap<String, ExerciseMaxType>
) : BaseAggregateWrap() {

    companion object {
        /**
         * The remote path is resolved through activeAggregateOf each time makeWrap is called, not
         * stored ahead of time.
         */
        fun makeWrap(
            map: HashMap<String, ExerciseMaxType>
        ): ExerciseAggregateWrap {
            return ExerciseAggregateWrap(
                AGGREGATES.EXERCISE.value,
                AggregateRepository.activeAggregateOf(AGGREGATES.EXERCISE.value),
                map
            )
        }
    }

    override val id: String
        get() = _id

    override val remotePath: String
        get() = _path

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return map
    }

}
