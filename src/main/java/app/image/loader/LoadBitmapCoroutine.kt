package app.image.loader

import android.graphics.Bitmap

/**
 * Loads the bitmap for [url]:
 *   1. Check memory cache — if hit, return it.
 *   2. Otherwise fetch it via the owner's fetcher.
 *   3. Write a non-null result into memory cache and return it.
 */
class LoadBitmapCoroutine(
    private val owner: ImageLoader,
    private val url: String?
) {
    suspend fun run(): Bitmap? {
        // A null url returns null before the cache or fetcher is touched, so nothing is cached
        // under a missing key.
        val key = url ?: return null
        owner.memoryCache.get(key)?.let { return it }
        val bitmap = owner.fetcher.load(key)
        // A null fetch result is never cached, so a later call for the same url fetches again.
        if (bitmap != null) {
            owner.memoryCache.put(key, bitmap)
        }
        return bitmap
    }
}
