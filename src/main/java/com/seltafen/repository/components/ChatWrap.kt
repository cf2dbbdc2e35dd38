/*
 * Wraps a Chat with its id, its remote path and a pending-writes flag that defaults to false. The
 * companion object holds field key strings.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Chat
import org.json.JSONObject

class ChatWrap(private val _id: String, private val _path: String, val chat: Chat, val hasPendingWrites: Boolean = false) : Wrap {
   override val id: String get() = _id
   override val remotePath: String get() = _path
   override fun toJSON(): JSONObject = TODO("Not yet implemented")
   override fun toHashMap(): HashMap<String, Any> = TODO("Not yet implemented")
   override fun toDataObject(): Any = chat

   /**
    * Equality and hashCode use only the id, so a wrap with different chat content or a different
    * hasPendingWrites flag still compares equal, and a set keeps one wrap per id.
    */
   override fun equals(other: Any?): Boolean = other != null && other is ChatWrap && other.id == id
   override fun hashCode(): Int = _id.hashCode()

   companion object {
      val IMAGEDATA = "imageData"
      val ASPECT = "aspect"
      val IDENTIFIER = "identifier"
      val COMPLETED = "completed"
   }
}
