package com.seltafen.fitness.ui.workout

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

/**
 * YouTube player listener of the app's players: every callback is a no-op until overridden, and
 * [onReady] must be handled by each player.
 */
abstract class ASYoutubePlayerListener : AbstractYouTubePlayerListener() {
    /**
     * Re-declared abstract so that a subclass will not compile without onReady.
     */
    abstract override fun onReady(youTubePlayer: YouTubePlayer)
}
