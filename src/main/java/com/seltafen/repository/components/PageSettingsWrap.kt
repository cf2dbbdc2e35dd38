/*
 * Wraps a PageSettings record with its id and remote path as a BasePageWrap. toDataObject returns
 * the wrapped PageSettings as it is, and the id and remotePath getters return the constructor
 * values.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.PageSettings
import org.json.JSONObject

class PageSettingsWrap(
    private val _id: String,
    private val _path: String,
    val pageSettings: PageSettings
) : BasePageWrap() {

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
        return pageSettings
    }
}
