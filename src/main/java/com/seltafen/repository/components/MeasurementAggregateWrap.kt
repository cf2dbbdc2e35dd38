/*
 * Wraps a map of string-keyed maps as the MEASUREMENTS aggregate, giving it an id and a remote
 * path so it can be used as a BaseAggregateWrap. toDataObject returns the stored map itself.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES
import java.util.HashMap
import org.json.JSONObject

class MeasurementAggregateWrap(
    private val _id: String,
    private val _path: String,
    val measurementAggregate: HashMap<String, HashMap<String, Any>>
) : BaseAggregateWrap() {

    companion object {
        /**
         * The path is looked up once here and kept in _path. remotePath keeps returning that value
         * even if AggregateRepository's active aggregate changes later.
         */
        fun makeWrap(map: HashMap<String, HashMap<String, Any>>): MeasurementAggregateWrap {
            return MeasurementAggregateWrap(
                AGGREGATES.MEASUREMENTS.value,
                AggregateRepository.activeAggregateOf(AGGREGATES.MEASUREMENTS.value),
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

    override fun toDataObject(): Any {
        return measurementAggregate
    }

}
