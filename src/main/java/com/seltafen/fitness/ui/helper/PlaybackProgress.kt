package com.seltafen.fitness.ui.helper

/**
 * Where playback stands, in whole seconds: the media's length, the part played and the part
 * buffered.
 */
data class PlaybackProgress(var total: Long, var completed: Long, var buffered: Long)
