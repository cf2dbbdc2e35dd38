/*
 * Wraps a map of NutritionTarget values as a BaseAggregateWrap. Its id and its remote path both
 * come from AGGREGATES_TARGET.NUTRITION, and makeWrap looks up the path through
 * AggregateRepository.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.AGGREGATES_TARGET
import com.seltafen.repository.data.NutritionTarget
import java.util.HashMap
import org.json.JSONObject

class NutritionTargetWrap(
    private val _id: String,
    private val _path: String,
    val map: HashMap<String, NutritionTarget>
) :
    BaseAggregateWrap() {

    companion object {
        /**
         * The key is AGGREGATES_TARGET.NUTRITION, which belongs to a different enum from the
         * AGGREGATES.NUTRITION key that NutritionAggregateWrap uses.
         */
        fun makeWrap(map: HashMap<String, NutritionTarget>): NutritionTargetWrap {
            return NutritionTargetWrap(
                AGGREGATES_TARGET.NUTRITION.value,
                AggregateRepository.activeAggregateOf(AGGREGATES_TARGET.NUTRITION.value),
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

    override fun toDataObject() = map
}
