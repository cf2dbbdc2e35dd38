/*
 * Shows the toast for a video that is too long, giving both the limit and the clip's length.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * duration is the raw millisecond string read from the copied video.
 */
internal class ChatVideoDurationExceededToast(
    private val parent: ChatVideoCheckAndSendBlock,
    private val duration: String,
    private val tempFile: File
) : suspend CoroutineScope.() -> Unit {
    /**
     * Shown when the video is longer than the limit; both lengths are in whole seconds.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val fragment = parent.fragment
        // For example, a limit of 60.5 and a 61500 ms clip show as 60 and 61.
        fragment.showToast(
            fragment.getString(
                com.seltafen.fitness.ui.R.string.video_duration_exceed,
                fragment.maxVideoAttachmentDuration.toInt().toString(),
                ((duration.toIntOrNull() ?: 0) / 1000).toString()
            )
        )
    }
}
