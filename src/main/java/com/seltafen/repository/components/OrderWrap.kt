/*
 * Pairs an Order with an id and a remote path and implements Wrap directly. It has no factory, so
 * callers must supply both strings themselves.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Order
import java.util.HashMap
import org.json.JSONObject

class OrderWrap(private val _id: String, private val _path: String, val order: Order) : Wrap {

    override val id: String get() = _id
    override val remotePath: String get() = _path
    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any = order

}
