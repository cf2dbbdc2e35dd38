package com.seltafen.fitness.support.glide

import com.bumptech.glide.load.model.GlideUrl

/**
 * Two URLs with the same identifier share one cache entry even if the addresses differ.
 */
class GlideUrlWithCustomKey(url: String, private val keyIdentifier: String) : GlideUrl(url) {
    // Caches by the given identifier instead of the URL
    override fun getCacheKey(): String = keyIdentifier
}
