/*
 * Where video is sent for playback: the local player or a Chromecast device.
 */
package com.seltafen.fitness.chromecast

enum class VideoPlayerTarget {
    LOCAL,
    CHROMECAST,
}
