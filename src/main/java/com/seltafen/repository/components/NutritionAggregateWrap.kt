/*
 * Wraps a map of Macros values as the NUTRITION aggregate, with an id from AGGREGATES.NUTRITION
 * and a remote path from AggregateRepository, so it can be used as a BaseAggregateWrap.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES
import com.seltafen.repository.data.Macros
import java.util.HashMap
import org.json.JSONObject

class NutritionAggregateWrap(private val _id: String, private val _path: String, val map: HashMap<String, Macros>) :
    BaseAggregateWrap() {

    companion object {
        fun makeWrap(map: HashMap<String, Macros>): NutritionAggregateWrap {
            return NutritionAggregateWrap(
                AGGREGATES.NUTRITION.value,
                AggregateRepository.activeAggregateOf(AGGREGATES.NUTRITION.value),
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

    /**
     * Returns the same map instance given to the constructor. Its type is HashMap<String, Macros>
     * rather than Any.
     */
    override fun toDataObject() = map
}
