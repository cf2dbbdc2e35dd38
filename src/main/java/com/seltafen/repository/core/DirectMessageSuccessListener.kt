/*
 * Once a direct message document is written, finds its ChatWrap in the trainer's chat list by the
 * new document id and passes it on, or null if absent.
 */
package com.seltafen.repository.core

import com.seltafen.repository.components.ChatWrap
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference

internal class DirectMessageSuccessListener(
    private val onSuccess: (ChatWrap?) -> Unit
) : OnSuccessListener<DocumentReference> {
    override fun onSuccess(it: DocumentReference) {
        onSuccess.invoke(
            ChatRepository.chatsMap[ChatRepository.groupById(ChatRepository.preference.getTrainerId())]?.find { chatWrap ->
                chatWrap.id == it.id
            }
        )
    }
}
