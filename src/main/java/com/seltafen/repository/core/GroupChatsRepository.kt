/*
 * Keeps an observable list of group chat wrappers in step with the user's group memberships.
 * listenGroupChats keeps only memberships marked read, drops wrappers without one and requests
 * documents for memberships that lack a wrapper. onDocumentSnapshot builds each wrapper from a
 * snapshot and its membership, and parks the membership of a chat flagged deleted until the chat
 * returns. Both publish the current set to groupChatsLiveData.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.GroupChatsWrap
import com.seltafen.repository.data.GroupChats
import com.seltafen.repository.data.GroupPart
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import java.util.HashMap
import java.util.HashSet

object GroupChatsRepository : BaseFireStoreRepository<GroupChatsWrap>() {
    private val _groupChatsLiveData = MutableLiveData<List<GroupChatsWrap>>()
    val groupChatsLiveData: LiveData<List<GroupChatsWrap>> = _groupChatsLiveData

    private val groupChatList = HashSet<GroupChatsWrap>()

    private val partOfMap = HashMap<String, GroupPart>()
    private val deletePartOfMap = HashMap<String, GroupPart>()

    private fun groupChatsDoc(id: String): DocumentReference =
        fireStore.collection("groupChats").document(id)

    override fun list(remotePath: String): LiveData<Resource<List<GroupChatsWrap>>> {
        return collectionLiveData
    }

    fun listenGroupChats(map: HashMap<String, GroupPart>) {

        partOfMap.clear()
        // A null read flag counts as false, so only memberships with read == true are kept.
        partOfMap.putAll(map.filter { it.value.read ?: false })

        // remove if not part of groupChat list anymore
        val newIds = partOfMap.keys

        // Ids that have a wrapper but no membership now, e.g. wrappers {a, b} and memberships {b,
        // c} give {a}.
        val removeIds = (groupChatList.map { it.id } - newIds)

        for (id in removeIds) {
            removeWrapObserver(groupChatsDoc(id).path)
            groupChatList.removeAll { it.id == id }
        }

        groupChatList.removeAll {
            partOfMap[it.id]?.read != true
        }

        groupChatList.forEach {
            // Kept wrappers take the newest membership object, so later mute or read-count edits
            // act on it.
            it.groupPartOf = partOfMap[it.id] ?: it.groupPartOf
        }

        // get if there is not part of groupList
        val lastIds = groupChatList.map { it.id }

        // Memberships without a wrapper, e.g. {b, c} minus {b} leaves c, which gets fetched.
        partOfMap.keys.minus(lastIds.toSet())
            .forEach {
                // A failing fetch is swallowed so the remaining ids are still requested.
                try {
                    if (partOfMap[it]?.read == true)
                        get(groupChatsDoc(it).path)
                } catch (e: Exception) {
                }
            }

        _groupChatsLiveData.value = groupChatList.toList()
    }

    fun isValidGroup(id: String): Boolean {
        // The trainer's own id always counts as valid, even without a membership.
        return id == preference.getTrainerId() || partOfMap.any { it.key == id }
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        super.onDocumentSnapshot(remotePath, snapshot)
        snapshot ?: return
        val groupChats = snapshot.toObject(GroupChats::class.java) ?: return
        // Looks in active memberships first, then parked ones; snapshots with neither are ignored.
        val groupPart = partOfMap[snapshot.id] ?: deletePartOfMap[snapshot.id] ?: return
        val wrap = GroupChatsWrap(snapshot.id, remotePath, groupChats, groupPart)
        groupChatList.remove(wrap)


        // A deleted chat is not re-added; its membership moves to deletePartOfMap so an undeleted
        // snapshot later restores it.
        if (wrap.groupChats.deleted == true) {
            if (partOfMap.containsKey(snapshot.id)) {
                deletePartOfMap[wrap.id] = groupPart
            }
            partOfMap.remove(wrap.id)
        } else {
            groupChatList.add(wrap)
            deletePartOfMap.remove(wrap.id)?.let {
                partOfMap[snapshot.id] = it
            }
        }
        _groupChatsLiveData.value = groupChatList.toList()
    }

    fun toggleMute(groupId: String) {
        val groupPart = partOfMap[groupId] ?: return
        val groupPartMap = HashMap<String, GroupPart>()
        // A null mute counts as false, so the first toggle sets it to true.
        groupPart.mute = (groupPart.mute ?: false).not()
        groupPartMap[groupId] = groupPart
        MiscRepository.updateGroupPartOf(groupPartMap)
    }

    fun updateReadCount(groupId: String) {
        val groupPart = partOfMap[groupId] ?: return
        val data = groupChatList.firstOrNull { it.id == groupId } ?: return
        val groupPartMap = HashMap<String, GroupPart>()
        // Writes only when the read count differs from the chat's total messages.
        if (groupPart.read_count != data.groupChats.totalMessages) {
            groupPart.read_count = data.groupChats.totalMessages
            groupPartMap[groupId] = groupPart
            MiscRepository.updateGroupPartOf(groupPartMap)
        }
    }

    fun clear() {
        removeAllObservers()
        partOfMap.clear()
        groupChatList.clear()
    }
}
