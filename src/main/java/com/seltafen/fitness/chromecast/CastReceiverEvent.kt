package com.seltafen.fitness.chromecast

sealed class CastReceiverEvent {
    abstract val type: String

    data class BaseEvent(override val type: String) : CastReceiverEvent()

    /**
     * type defaults to SEEKED, so only the position needs passing.
     */
    data class SeekedEvent(
        override val type: String = CAST_EVENT_SEEKED,
        val currentMediaTime: Float
    ) : CastReceiverEvent()
}
