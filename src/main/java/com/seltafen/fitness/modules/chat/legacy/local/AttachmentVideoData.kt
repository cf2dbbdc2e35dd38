/*
 * Describes a video attachment: upload progress fields plus preview image, dimensions, aspect and
 * duration.
 */
package com.seltafen.fitness.modules.chat.legacy.local

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; only completed,
 * identifier and size can change after construction.
 */
data class AttachmentVideoData(var completed: Boolean = false,
                               var identifier: String = "",
                               var size: Long = -1,
                               val imageData: String = "",
                               val aspect: Float = 1f,
                               val width: Float = 0f,
                               val height: Float = 0f,
                               val duration: Int = 0,
                               val base_path: String? = null)
