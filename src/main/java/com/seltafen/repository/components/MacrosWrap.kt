/*
 * Wraps one Macros value as a BaseMiscWrap with an id and a remote path, and toDataObject hands
 * back that same Macros.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.MISC_COLLECTION
import com.seltafen.repository.core.MiscRepository
import com.seltafen.repository.data.Macros
import java.util.HashMap
import org.json.JSONObject

class MacrosWrap(private val _id: String, private val _path: String, val macros: Macros) : BaseMiscWrap() {

    companion object {
        /**
         * The id and the path both come from MISC_COLLECTION.BMR. The !! makes this throw
         * NullPointerException if MiscRepository has no active path for it.
         */
        fun makeWrap(macros: Macros): MacrosWrap {
            return MacrosWrap(
                MISC_COLLECTION.BMR.value,
                MiscRepository.activeMiscOf(MISC_COLLECTION.BMR.value)!!,
                macros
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

    override fun toDataObject(): Any {
        return macros
    }
}
