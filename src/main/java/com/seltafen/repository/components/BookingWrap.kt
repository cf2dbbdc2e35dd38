/*
 * Pairs a Booking with the id and remote path given at construction and exposes them through the
 * Wrap properties. toDataObject hands back that same Booking reference.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Booking
import org.json.JSONObject

class BookingWrap(private val _id: String, private val _path: String, val booking: Booking) : Wrap {
   override val id: String get() = _id

   override val remotePath: String get() = _path

   override fun toJSON(): JSONObject = TODO("Not yet implemented")

   override fun toHashMap(): HashMap<String, Any> = TODO("Not yet implemented")

   override fun toDataObject(): Any = booking

}
