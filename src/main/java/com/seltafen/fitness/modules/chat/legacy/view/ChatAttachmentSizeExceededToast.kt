/*
 * Shows the toast for an oversized document, reading the fragment and its limit through the parent
 * check block.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import kotlinx.coroutines.CoroutineScope

internal class ChatAttachmentSizeExceededToast(
    private val parent: ChatAttachmentCheckAndSendBlock
) : suspend CoroutineScope.() -> Unit {
    /**
     * ChatAttachmentCheckAndSendBlock runs this on the main dispatcher, and it runs before the
     * oversized copy is deleted.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val fragment = parent.fragment
        // The limit is cut to a whole number before formatting, so 10.9 shows as 10.
        fragment.showToast(
            fragment.getString(
                com.seltafen.fitness.ui.R.string.attachment_file_size_exceed,
                fragment.maxAttachmentSize.toInt().toString()
            )
        )
    }
}
