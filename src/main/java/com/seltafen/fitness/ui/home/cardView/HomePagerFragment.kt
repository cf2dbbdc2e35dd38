package com.seltafen.fitness.ui.home.cardView

const val CHAT_MESSAGE_COUNT_EXCEEDED = "99+"

/**
 * Counts above 99 collapse to a fixed label; negative values are printed as they are.
 */
fun Long.messageCountString(): String {
    return if (this > 99) CHAT_MESSAGE_COUNT_EXCEEDED else "$this"
}
