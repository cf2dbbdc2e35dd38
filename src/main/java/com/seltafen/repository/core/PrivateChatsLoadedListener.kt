/*
 * Stores a loaded page of private chats. It records the page's last document as the cursor under
 * the group whose id equals the trainer id, then posts an update and signals completion.
 */
package com.seltafen.repository.core

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

internal class PrivateChatsLoadedListener(private val onLoadComplete: () -> Unit) :
    OnSuccessListener<QuerySnapshot> {

    override fun onSuccess(it: QuerySnapshot) {
        ChatRepository.populatePrivateChats(it)

        // An empty result keeps the previous cursor.
        it.documents.lastOrNull()?.let { lastDoc ->
            ChatRepository.chatsMap.keys.firstOrNull { g -> g.id == ChatRepository.preference.getTrainerId() }
                ?.let { g ->
                    ChatRepository.lastLoadedMessageMap[g] = lastDoc
                }
        }

        ChatRepository.postUpdate()
        onLoadComplete.invoke()
    }
}
