/*
 * Once a group message is written, searches each chat group except the trainer's for a wrap with
 * the new document id. The first match goes to the callback; with no match, the callback is not
 * invoked.
 */
package com.seltafen.repository.core

import com.seltafen.repository.components.ChatWrap
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference

internal class GroupMessageSuccessListener(
    private val onSuccess: (ChatWrap) -> Unit
) : OnSuccessListener<DocumentReference> {
    override fun onSuccess(it: DocumentReference) {
        for ((_, value) in ChatRepository.chatsMap
            .filter { it.key.id != ChatRepository.preference.getTrainerId() }) {
            val wrap: ChatWrap? = value?.find { chatWrap ->
                chatWrap.id == it.id
            }
            if (wrap != null) {
                onSuccess.invoke(wrap)
                break
            }
        }
    }
}
