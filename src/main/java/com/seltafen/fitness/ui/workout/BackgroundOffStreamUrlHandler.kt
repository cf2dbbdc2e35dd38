/*
 * Adapts a one-URL callback to the two-URL stream handler, forwarding the received URL as the
 * second stream.
 */
package com.seltafen.fitness.ui.workout

internal class BackgroundOffStreamUrlHandler(private val resolveUrls: StreamUrlPairHandler) :
    (String?) -> Unit {
    /**
     * Only a second stream exists here, so the first URL is passed as null.
     */
    override fun invoke(url: String?) {
        resolveUrls(null, url)
    }
}
