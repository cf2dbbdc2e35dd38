/*
 * Attachment details like AttachmentAudioData but without duration; size starts at -1.
 */
package com.seltafen.fitness.modules.chat.legacy.local

data class AttachmentData(
    var completed: Boolean = false,
    var identifier: String = "",
    var size: Long = -1,
    val base_path: String? = null
)
