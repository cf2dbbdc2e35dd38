/*
 * Callback that CastChannel invokes with the text of each message received on its namespace.
 */
package com.seltafen.fitness.chromecast

interface CastChannelListener {
    fun onCastChannelMessageReceived(message : String)
}
