/*
 * Coroutine block that sets one chat message's download percent to zero through the shared view
 * model.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import com.seltafen.repository.db.entities.UserChatMessage
import kotlinx.coroutines.CoroutineScope

/**
 * Starts the progress of a new download at 0 percent, so the row does not show a stale value
 * before the first progress event arrives.
 */
internal class ChatDownloadProgressResetBlock(
    private val fragment: AbstractChatPagedFragment,
    private val userChatMessage: UserChatMessage
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is not used; only the captured fragment and message matter.
        fragment.viewModel.updateDownloadProgress(userChatMessage, 0)
    }
}
