/*
 * Shows the toast for a video over the size limit, reading the fragment through the parent check
 * block.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import kotlinx.coroutines.CoroutineScope

internal class ChatVideoSizeExceededToast(
    private val parent: ChatVideoCheckAndSendBlock
) : suspend CoroutineScope.() -> Unit {
    /**
     * Shown when the video is larger than the size limit, given in whole megabytes.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val fragment = parent.fragment
        // The limit is cut to a whole number before formatting, so 25.9 shows as 25.
        fragment.showToast(
            fragment.getString(
                com.seltafen.fitness.ui.R.string.video_file_size_exceed,
                fragment.maxVideoAttachmentSize.toInt().toString()
            )
        )
    }
}
