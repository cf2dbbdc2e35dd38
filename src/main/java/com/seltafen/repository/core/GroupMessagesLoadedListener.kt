/*
 * Stores one loaded page of group messages in the group wrap. It then saves the page's last
 * document as that group's paging cursor before posting an update and signalling completion.
 */
package com.seltafen.repository.core

import com.seltafen.fitness.support.utils.dump
import com.seltafen.repository.components.GroupChatsWrap
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

internal class GroupMessagesLoadedListener(
    private val groupWrap: GroupChatsWrap,
    private val groupId: String,
    private val onLoadComplete: () -> Unit
) :
    OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(it: QuerySnapshot) {
        ChatRepository.populateGroupChatMessages(groupWrap, it)
        val firstDoc = it.documents.firstOrNull()
        val lastDoc = it.documents.lastOrNull()
        "ChatRepository loadGroupChats firstDoc: $firstDoc lastDoc: $lastDoc".dump()
        // An empty page keeps the existing cursor. If no group key has this id, no cursor is
        // recorded.
        lastDoc?.let { d ->
            val g = ChatRepository.chatsMap.keys.firstOrNull { g -> g.id == groupId }
            g?.let { wrap ->
                ChatRepository.lastLoadedMessageMap[wrap] = d
            }
        }
        ChatRepository.postUpdate()
        onLoadComplete.invoke()
    }
}
