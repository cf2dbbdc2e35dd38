/*
 * Reads attributes of named tags from a map keyed by tag name, where each value maps attribute
 * names to values, and returns a fixed default whenever the tag or the attribute is missing.
 */
package com.seltafen.repository.components

import org.json.JSONObject
import java.util.Locale

class TagWrap(private val _id: String, private val _path: String, val hashMap: Map<String, Map<String, Any>>) : Wrap {

    override val id: String get() = _id

    override val remotePath: String get() = _path

    override fun toJSON(): JSONObject = TODO("Not yet implemented")

    override fun toHashMap(): HashMap<String, Any>  = TODO("Not yet implemented")

    override fun toDataObject(): Any = hashMap

    fun contains(key: String) = hashMap.containsKey(key)

    // Prefers the value for the device language, falling back to the plain "value" entry
    fun valueOf(s: String?) = s?.let { hashMap[it]?.let { it["value_${Locale.getDefault().language}"] as String? ?: it["value"] as? String } }

    /**
     * A null name, an unknown tag or an absent flag all give false.
     */
    fun isDefault(s: String?) = s?.let { hashMap[it]?.let { it["isDefault"] as Boolean? ?: false } } ?: false

    /**
     * Defaults to true, unlike isDefault, when the tag or flag is missing.
     */
    fun isAppEnabled(s: String?) = s?.let { hashMap[it]?.let { it["app_enabled"] as Boolean? ?: true } } ?: true

    /**
     * The order is stored as a Long and narrowed to Int, so 3L gives 3, and anything missing gives
     * 0.
     */
    fun orderOf(s: String?) = s?.let { (hashMap[it]?.let { it["order"] as Long? ?: 0L }?.toInt() ?: 0) } ?: 0

    /**
     * A null name or unknown tag gives null, but a known tag without the attribute gives N/A.
     */
    fun subOpOf(s: String?) = s?.let { hashMap[it]?.let { it["sub_op"] as String? ?: "N/A" } }

    fun unitTypeOf(s: String?) = s?.let { hashMap[it]?.let { it["unit_type"] as String? ?: "N/A" } }
}
