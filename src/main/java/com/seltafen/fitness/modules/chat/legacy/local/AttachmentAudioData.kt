/*
 * Holds audio attachment details; size starts at -1 and duration at 0.
 */
package com.seltafen.fitness.modules.chat.legacy.local

data class AttachmentAudioData(
    var completed: Boolean = false,
    var identifier: String = "",
    var size: Long = -1,
    var duration: Int = 0,
    val base_path: String? = null
)
