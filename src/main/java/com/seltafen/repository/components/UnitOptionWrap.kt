/*
 * Wraps a map from a type key to its list of Option values as a ConfigWrap. toDataObject returns
 * that same map, and getOptionsFor reads one key's list from it.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.config.Option
import org.json.JSONObject

class UnitOptionWrap(
    private val _id: String,
    private val _path: String,
    private var unitOptions: HashMap<String, List<Option>>
) : ConfigWrap() {

    override val id: String
        get() = TODO("Not yet implemented")

    override val remotePath: String
        get() = TODO("Not yet implemented")

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return unitOptions
    }

    /**
     * A type with no entry yields an empty list rather than null.
     */
    fun getOptionsFor(type: String): List<Option> = unitOptions[type] ?: emptyList()
}
