/*
 * Wraps a PCToken record with an id and a remote document path so it can be handled through the
 * Wrap interface, and toDataObject hands back the stored PCToken. The companion's make builds a
 * new wrap for the signed-in user and places it in the pctokens collection.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.PCTokenRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PCToken
import com.seltafen.repository.util.FirestoreUtils
import org.json.JSONObject

class PCTokenWrap(private val _id: String, private val _path: String, private val pcToken: PCToken) : Wrap {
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
        return pcToken
    }

    companion object {
        fun make(token: String,
                 orderId: String,
                 packageName: String,
                 purchaseTime: Long,
                 purchaseState: Int,
                 quantity: Int,
                 autoRenewing: Boolean,
                 acknowledged: Boolean,
                 date: String): PCTokenWrap? {
            // With no current user the let block is skipped and make returns null.
            UserRepository.getCurrentUser()?.let {
                val col = it.subCollection(UserWrap.SubCollections.PCTOKENS)
                // The document id joins the user id and a new id taken from the user's PCTOKENS
                // subcollection: user "u1" and new id "x9" give "u1:x9".
                val newDoc = PCTokenRepository.pctokensCollection().document("${it.id}:${FirestoreUtils.toNewDoc(col).id}")
                // The wrap id is "-1" rather than the new document id, so only remotePath carries
                // the location.
                return PCTokenWrap("-1", newDoc.path,
                    PCToken(token, orderId, packageName, purchaseTime, purchaseState, quantity, autoRenewing, acknowledged, date))
            }
            return null
        }
    }
}
