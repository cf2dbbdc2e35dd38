/*
 * Media details for a message; every parameter has a default, and aspect, completed and identifier
 * stay mutable.
 */
package com.seltafen.fitness.modules.chat.legacy.local

data class MediaData(
    var aspect: Float = 0f,
    var completed: Boolean = false,
    var identifier: String = "",
    val imageData: String = "",
    val base_path: String? = null,
)
