package app.image.loader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads bitmaps by address, keeping recent ones in a memory cache of [cacheSizeKb] kilobytes.
 */
class ImageLoader(
    val fetcher: Fetcher = HttpFetcher(),
    cacheSizeKb: Int = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()
) {
    /**
     * Cache capacity and sizeOf share one unit, kilobytes. The default is an eighth of the heap
     * limit, e.g. a 256 MB heap gives 32768 KB.
     */
    val memoryCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(cacheSizeKb) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    suspend fun load(url: String?): Bitmap? = LoadBitmapCoroutine(this, url).run()

    /**
     * Gets the bitmap for an address; null when it cannot be had.
     */
    interface Fetcher {
        suspend fun load(url: String): Bitmap?
    }

    /**
     * Downloads and decodes the image over HTTP(S).
     */
    class HttpFetcher : Fetcher {
        /**
         * Switches to the IO dispatcher so the blocking connect, read and decode never run on the
         * caller's thread.
         */
        override suspend fun load(url: String): Bitmap? = withContext(Dispatchers.IO) {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 15_000
                    // Any status outside 2xx gives null without reading the body. An undecodable
                    // body also gives null from decodeStream.
                    if (connection.responseCode !in 200..299) null
                    else connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    // Runs on every path, including a failed decode, so the connection is always
                    // released.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                // A malformed address, timeout or I/O error becomes null, as the Fetcher contract
                // states.
                null
            }
        }
    }
}
