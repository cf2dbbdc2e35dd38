/*
 * Carries a GroupChats value together with a GroupPart that can be replaced, behind the Wrap
 * interface. Equality and hashing depend on the id alone.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.GroupChats
import com.seltafen.repository.data.GroupPart
import org.json.JSONObject

class GroupChatsWrap(private val _id: String,
                          private val _path: String,
                          val groupChats: GroupChats, var groupPartOf: GroupPart) : Wrap {
    override val id: String get() {
        return _id
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return groupChats
    }

    override val remotePath: String get() {
        return _path
    }

    /**
     * Compares ids only, so two wraps whose ids match are equal even when their paths, chats or
     * groupPartOf differ. Any GroupChatsWrap instance passes the type check.
     */
    override fun equals(other: Any?): Boolean {
        return when(other){
            is GroupChatsWrap ->{
                other.id == this.id
            }
            else ->{
                false
            }
        }
    }

    /**
     * Hashes only the id, matching equals, so a set or map keyed by these wraps holds at most one
     * wrap per id.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
