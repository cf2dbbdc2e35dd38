/*
 * Video to cast, holding a type, a media URL and an optional Vimeo value that can be set after
 * construction.
 */
package com.seltafen.fitness.ui.workout

data class ChromecastPlayableVideo(
    val type: String, val mediaUrl: String, var vimeoPlayableVideo: String? = null
)
