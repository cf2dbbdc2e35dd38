package com.seltafen.fitness.chromecast

/**
 * Event type names shared with the receiver, which must use the same strings.
 */
const val CAST_EVENT_PLAY = "PLAY"
const val CAST_EVENT_PAUSE = "PAUSE"
const val CAST_EVENT_SEEKED = "SEEKED"
