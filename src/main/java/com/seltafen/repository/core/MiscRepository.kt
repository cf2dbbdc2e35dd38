/*
 * Serves two documents from the current user's misc subcollection: group-part membership and BMR
 * macros. It uses the per-path LiveData of the base Firestore repository. The observe methods
 * build the path from the current user and start it through get. onDocumentSnapshot then sets a
 * typed wrap chosen by document id on that path's LiveData. The BMR wrap is also kept in
 * bmrMacrosWrap for direct reads once the first BMR snapshot has been converted.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.BaseMiscWrap
import com.seltafen.repository.components.GroupPartOfWrap
import com.seltafen.repository.components.MacrosWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.GroupPart
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.MiscBMR
import com.google.firebase.firestore.DocumentSnapshot
import com.google.gson.Gson
import com.google.gson.JsonElement
import timber.log.Timber

object MiscRepository : BaseFireStoreRepository<BaseMiscWrap>() {

    /**
     * Ignores remotePath and returns the shared collection LiveData unchanged.
     */
    override fun list(remotePath: String): LiveData<Resource<List<BaseMiscWrap>>> {
        return collectionLiveData
    }

    lateinit var bmrMacrosWrap: MacrosWrap
    /**
     * Null until makeMiscBMR has handled a BMR snapshot, so callers must handle the absent case.
     */
    val currentBmrMacrosWrap: MacrosWrap?
        get() {
            return if (this::bmrMacrosWrap.isInitialized) bmrMacrosWrap
            else {
                Timber.i("BMR Macro Not initialized")
                null
            }
        }

    /**
     * Null when there is no current user.
     */
    fun activeMiscOf(miscDocId: String): String? {
        val currentUser = UserRepository.getCurrentUser()
        return currentUser?.documentOfCollection(UserWrap.SubCollections.MISC,miscDocId)
    }

    /**
     * Returns null when there is no user, whereas observeBMR below throws in that case because of
     * its !!.
     */
    fun observeGroupPartOf(): LiveData<Resource<BaseMiscWrap>>? {
        return getDoc(activeMiscOf(MISC_COLLECTION.GROUP_PART_OF.value))
    }

    private fun getDoc(remotePath: String?): LiveData<Resource<BaseMiscWrap>>? {
        if (remotePath == null) return null
        return super.get(remotePath);
    }

    fun observeBMR(): LiveData<Resource<BaseMiscWrap>> {
        return get(activeMiscOf(MISC_COLLECTION.BMR.value)!!)
    }

    /**
     * After the base handling, the typed wrap is set only if a LiveData is already registered for
     * this path. The !! cannot fail, because a docId that matches a non-null id implies a non-null
     * snapshot.
     */
    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        super.onDocumentSnapshot(remotePath, snapshot)
        val docId = snapshot?.id
        if (docId == MISC_COLLECTION.GROUP_PART_OF.value) {
            val liveData = docsLiveData[remotePath]
            liveData?.value = makeGroupPartOf(remotePath, snapshot!!)
        } else if (docId == MISC_COLLECTION.BMR.value) {
            val liveData = docsLiveData[remotePath]
            liveData?.value = makeMiscBMR(remotePath, snapshot!!)
        }
    }

    fun updateGroupPartOf(map: HashMap<String, GroupPart>) {
        update(GroupPartOfWrap.makeWrap(map))
    }

    /**
     * Each top-level field is round-tripped through a Gson tree into a GroupPart keyed by the
     * field name. A document with no data yields makeWrap of an empty map instead of a wrap tied
     * to this path and id.
     */
    private fun makeGroupPartOf(
        remotePath: String,
        snapshot: DocumentSnapshot
    ): Resource<BaseMiscWrap> {
        val map = HashMap<String, GroupPart>()
        val documentData = snapshot.data
        if (documentData != null) {
            for (key in documentData.keys) {
                val tree: JsonElement = Gson().toJsonTree(documentData[key])
                val groupPart = Gson().fromJson(tree, GroupPart::class.java) as GroupPart
                map[key] = groupPart
            }
            val docId = snapshot.id
            val groupWrap = GroupPartOfWrap(remotePath, docId, map)
            return Resource(groupWrap)
        }
        val wrap = GroupPartOfWrap.makeWrap(map)
        return Resource(wrap)
    }

    /**
     * toObject!! throws when the document does not exist, and missing macros fall back to a
     * default Macros().
     */
    private fun makeMiscBMR(remotePath: String, snapshot: DocumentSnapshot): Resource<BaseMiscWrap> {
        val docId = snapshot.id
        val macrosWrap = MacrosWrap(
            remotePath, docId,
            snapshot.toObject(MiscBMR::class.java)!!.macros ?: Macros()
        )
        this.bmrMacrosWrap = macrosWrap
        return Resource(macrosWrap)
    }
}
