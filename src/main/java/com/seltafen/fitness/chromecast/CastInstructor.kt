/*
 * Contract for driving Cast playback: start an item by index, seek the current item, pause it and
 * resume it.
 */
package com.seltafen.fitness.chromecast

interface CastInstructor {
    fun playNextCastMediaItem(nextItemIndex: Int)
    fun seekCurrentCastMediaItem(seekDuration: Long)
    fun pauseCurrentCastMediaItem()
    fun resumeCurrentCastMediaItem()
}
