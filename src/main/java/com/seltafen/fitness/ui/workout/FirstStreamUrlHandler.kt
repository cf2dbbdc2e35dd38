/*
 * Receives the first media's resolved URL and, when a second media exists, waits for its URL too,
 * then passes both to the stream handler.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.repository.data.Media

internal class FirstStreamUrlHandler(
    private val secondMedia: Media?,
    private val resolveUrls: StreamUrlPairHandler
) :
    (String?) -> Unit {
    /**
     * The second media is resolved first when present, so both URLs reach the handler together.
     */
    override fun invoke(firstUrl: String?) {
        if (secondMedia != null) {
            secondMedia.resolveUrl { secondUrl -> resolveUrls(firstUrl, secondUrl) }
        } else {
            // Without a second media, null goes in as the second URL.
            resolveUrls(firstUrl, null)
        }
    }
}
