/*
 * Shows the wrong-type toast for a rejected document, reaching the fragment through the parent
 * check block.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import kotlinx.coroutines.CoroutineScope

internal class ChatAttachmentWrongFileToast(
    private val parent: ChatAttachmentCheckAndSendBlock
) : suspend CoroutineScope.() -> Unit {
    /**
     * Shown when the picked file has a type that cannot be sent.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val fragment = parent.fragment
        // Only the fixed string resource is shown, and the file name is not included.
        fragment.showToast(fragment.getString(com.seltafen.fitness.ui.R.string.attachment_wrong_file))
    }
}
