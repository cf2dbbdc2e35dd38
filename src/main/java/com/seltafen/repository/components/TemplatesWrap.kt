/*
 * Pairs a Template with an id and remote path behind the Wrap interface and returns that Template
 * from toDataObject.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Template
import org.json.JSONObject

/**
 * Takes the id first and the path second, the reverse of ReviewsWrap.
 */
class TemplatesWrap(private val _id: String, private val _path: String, val template: Template) : Wrap {

    override val id: String get() = _id

    override val remotePath: String get() = _path

    override fun toJSON(): JSONObject = TODO("Not yet implemented")

    override fun toHashMap(): HashMap<String, Any> = TODO("Not yet implemented")

    override fun toDataObject(): Any = template
}
