/*
 * Logs a failed group chat load, then still posts an update and runs the completion callback, as
 * the success path does.
 */
package com.seltafen.repository.core

import com.seltafen.fitness.support.utils.dump
import com.google.android.gms.tasks.OnFailureListener

internal class GroupMessagesFailureListener(
    private val onLoadComplete: () -> Unit
) : OnFailureListener {
    override fun onFailure(it: Exception) {
        "ChatRepository loadGroupChats ERROR $it".dump()
        ChatRepository.postUpdate()
        onLoadComplete.invoke()
    }
}
