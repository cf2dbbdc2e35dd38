/*
 * Where playback runs: locally, or on a Cast device in the playing, paused or complete state.
 */
package com.seltafen.fitness.chromecast

enum class ChromeCastStatus {
    LOCAL,
    CAST_PLAYING,
    CAST_PAUSED,
    CAST_COMPLETE,
}
