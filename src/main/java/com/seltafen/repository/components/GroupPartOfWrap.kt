/*
 * Wraps a map of GroupPart values as the GROUP_PART_OF misc entry, giving it an id and a remote
 * path so it can be handled as a BaseMiscWrap. makeWrap takes the id from the enum value and looks
 * up the path through MiscRepository.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.MISC_COLLECTION
import com.seltafen.repository.core.MiscRepository
import com.seltafen.repository.data.GroupPart
import java.util.HashMap
import org.json.JSONObject

class GroupPartOfWrap(private val _id: String, private val _path: String, val map: HashMap<String, GroupPart>) :
    BaseMiscWrap() {

    companion object {
        /**
         * The !! makes this throw NullPointerException when MiscRepository reports no active path
         * for GROUP_PART_OF.
         */
        fun makeWrap(map: HashMap<String, GroupPart>): GroupPartOfWrap {
            return GroupPartOfWrap(
                MISC_COLLECTION.GROUP_PART_OF.value,
                MiscRepository.activeMiscOf(MISC_COLLECTION.GROUP_PART_OF.value)!!,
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

    override fun toDataObject(): Any = map
}
