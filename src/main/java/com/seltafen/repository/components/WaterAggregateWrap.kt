/*
 * Wraps a string-keyed map of WaterAggregate entries as an aggregate whose data object is that
 * map, with a fixed id and remote path.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES
import com.seltafen.repository.data.WaterAggregate
import java.util.HashMap
import org.json.JSONObject

class WaterAggregateWrap(
    private val _id: String,
    private val _path: String,
    val waterAggregate: HashMap<String, WaterAggregate>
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
         * The WATER aggregate value becomes the id. Whatever AggregateRepository.activeAggregateOf
         * returns for that value becomes the remote path, matching the constructor order of id,
         * path, map.
         */
        fun makeWrap(map: HashMap<String, WaterAggregate>): WaterAggregateWrap {
            return WaterAggregateWrap(
                AGGREGATES.WATER.value,
                AggregateRepository.activeAggregateOf(
                    AGGREGATES.WATER.value
                ), map
            )
        }
    }
}
