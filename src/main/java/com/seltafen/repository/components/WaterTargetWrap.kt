/*
 * Wraps a string-keyed map of WaterTarget entries as an aggregate whose data object is that map,
 * with a fixed id and remote path.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES_TARGET
import com.seltafen.repository.data.WaterTarget
import java.util.HashMap
import org.json.JSONObject

class WaterTargetWrap(
    private val _id: String,
    private val _path: String,
    val waterAggregate: HashMap<String, WaterTarget>
) : BaseAggregateWrap() {

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return waterAggregate
    }

    override val remotePath: String
        get() = _path

    override val id: String
        get() = _id

    companion object {
        /**
         * The WATER target value from AGGREGATES_TARGET becomes the id.
         * AggregateRepository.activeAggregateOf for that value gives the remote path, in the
         * constructor order of id, path, map.
         */
        fun makeWrap(map: HashMap<String, WaterTarget>): WaterTargetWrap {
            return WaterTargetWrap(
                AGGREGATES_TARGET.WATER.value,
                AggregateRepository.activeAggregateOf(
                    AGGREGATES_TARGET.WATER.value
                ), map
            )
        }
    }
}
