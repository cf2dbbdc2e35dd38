/*
 * Builds and sends a cast load request for the single-video fragment. The playable URL is fetched
 * in the calling context. Everything that touches the fragment or the cast session then runs on
 * the main dispatcher: the chromecast timer starts, movie metadata is built from the workout, the
 * start time is chosen, the session's remote client is stored and the media loads with autoplay.
 */
package com.seltafen.fitness.ui.workout

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend function type that loads the fragment's video onto the current cast session, resuming at
 * the given position or at local playback progress.
 */
internal class SingleVideoCastMediaLoader(
    private val fragment: SingleVideoFragment,
    private val position: Long?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The result is a non-null String, since isEmpty is called on it directly below.
        val newUrl = fragment.liveViewModel.getChromecastPlayableVideo()
        withContext(Dispatchers.Main) {
            fragment.startTimerForChromecast()
            // An empty URL ends the cast session, but the load below still runs with that empty
            // URL.
            if (newUrl.isEmpty()) fragment.mSessionManager?.endCurrentSession(false)
            val mediaMetaData =
                MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
                    // A missing workout or name gives an empty title.
                    this.putString(
                        MediaMetadata.KEY_TITLE, fragment.liveViewModel.workout?.name ?: ""
                    )
                    // The subtitle prefers the workout description, then its localized alternative
                    // name, and is empty when both are null.
                    val subtitle =
                        fragment.liveViewModel.workout?.desc
                            ?: fragment.liveViewModel.workout?.altNameLocalized
                    this.putString(
                        MediaMetadata.KEY_SUBTITLE, subtitle ?: ""
                    )
                }
            // The media is always typed as a buffered stream, never live.
            val mediaInfo = newUrl.let {
                MediaInfo.Builder(it)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetaData)
                    .build()
            }
            // Stops before loading when the fragment is detached from its activity; the timer has
            // already been started.
            if (fragment.activity?.applicationContext == null) return@withContext
            // An explicit position wins; otherwise the YouTube progress is in seconds and is
            // scaled to milliseconds, e.g. 12.5 becomes 12500.
            val progressMillis = position ?: when {
                // Without a YouTube player, the player helper's current position is used as it is,
                // with no scaling.
                fragment.ytPlayer != null -> (fragment.ytPlaybackProgress.completed * 1000).toLong()

                else -> fragment.playerHelper.getCurrentPosition()
            }
            // Replaces any client stored earlier; it is null when no cast session is current, and
            // then the load and listener calls below do nothing.
            fragment.mRemoteMediaClient =
                fragment.mSessionManager?.currentCastSession?.remoteMediaClient

            // Autoplay starts playback as soon as the media loads, at progressMillis into the
            // stream.
            val loadRequestData = MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .setCurrentTime(progressMillis).build()
            fragment.mRemoteMediaClient?.load(loadRequestData)
            // Progress is reported every 500 ms; the listener is attached even when no remote
            // client exists, as a null-safe no-op.
            fragment.mRemoteMediaClient?.addProgressListener(fragment.progressListener, 500)
        }
    }
}
