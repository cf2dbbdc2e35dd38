/*
 * Events reported by the Cast receiver, each keyed by a type string that matches the constants
 * below. SeekedEvent also carries the media time reached after a seek.
 */
package com.seltafen.fitness.chromecast

sealed class CastReceiverEvent {
    abstract val type: String

    data class BaseEvent(override val type: String) : CastReceiverEvent()

    data class SeekedEvent(
        override val type: String = CAST_EVENT_SEEKED,
        val currentMediaTime: Float
    ) : CastReceiverEvent()
}

const val CAST_EVENT_PLAY = "PLAY"
const val CAST_EVENT_PAUSE = "PAUSE"
const val CAST_EVENT_SEEKED = "SEEKED"
