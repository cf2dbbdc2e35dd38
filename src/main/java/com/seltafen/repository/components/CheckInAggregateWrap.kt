/*
 * Wraps CheckInAggregates with a fixed id and remote path as a BaseAggregateWrap. Unlike
 * BookingWrap and ChatWrap, the _id and _path constructor values stay public properties.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.CheckInAggregates
import org.json.JSONObject

class CheckInAggregateWrap(val _id: String, val _path: String, val checkInAggregates: CheckInAggregates) : BaseAggregateWrap() {
   override val id: String get() = _id
   override val remotePath: String get() = _path
   override fun toJSON(): JSONObject = TODO("Not yet implemented")
   override fun toHashMap(): HashMap<String, Any> = TODO("Not yet implemented")
   override fun toDataObject(): Any = checkInAggregates
}
