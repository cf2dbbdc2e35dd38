/*
 * Sets up Glide for the app and reports how far web images have downloaded. Every web load goes
 * through one OkHttp client whose network interceptor wraps the response body, so each read passes
 * the running byte count and length to a DispatchingProgressListener. That listener finds the UI
 * listener registered for the URL, throttles updates by its granularity and posts them to the main
 * thread. A caller registers with expect before the load starts, and the entry is dropped when the
 * body has been read to its length or forget is called.
 */
package com.seltafen.fitness.support.glide

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.module.AppGlideModule
import com.google.firebase.storage.StorageReference
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * The app's Glide setup: stored objects ([StorageReference], [LocalStorageFile]) get their own
 * loaders, and web images are fetched through OkHttp so their download progress can be reported
 * to a listener registered with [expect].
 */
@GlideModule
class ProgressAppGlideModule : AppGlideModule() {

    /**
     * Runs when Glide initialises. replace makes every GlideUrl load use the progress-reporting
     * client instead of Glide's default HTTP loader, and prepend puts the two storage loaders
     * ahead of any others for their model types.
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        val client = OkHttpClient.Builder()
            .addNetworkInterceptor(createInterceptor(DispatchingProgressListener()))
            .build()
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
        registry.prepend(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
        registry.prepend(LocalStorageFile::class.java, InputStream::class.java, LocalImageLoader.Factory())
    }

    /**
     * Glide does not look for modules declared in the manifest; this annotated module is the whole
     * configuration.
     */
    override fun isManifestParsingEnabled(): Boolean = false

    /**
     * Told about the download of one URL, on the main thread.
     */
    interface UIonProgressListener {
        /**
         * Smallest change, in percent, worth an update.
         */
        fun getGranularityPercentage(): Float

        fun onProgress(bytesRead: Long, expectedLength: Long)
    }

    private interface ResponseProgressListener {
        fun update(url: String, bytesRead: Long, contentLength: Long)
    }

    /**
     * Hands the progress of each URL to the listener expecting it, on the main thread and only
     * when it moved by the listener's granularity.
     */
    private class DispatchingProgressListener : ResponseProgressListener {
        private val handler = Handler(Looper.getMainLooper())

        override fun update(url: String, bytesRead: Long, contentLength: Long) {
            // Downloads that nobody expects are skipped before any other work is done.
            val listener = listeners[url] ?: return
            // The entry is dropped once the count reaches the length. This final update is still
            // dispatched below through the local listener, but later updates for the URL find no
            // listener.
            if (contentLength <= bytesRead) forget(url)
            if (needsDispatch(url, bytesRead, contentLength, listener.getGranularityPercentage())) {
                // Updates arrive on OkHttp's thread; posting moves the call to the main thread, so
                // the UI may receive it after further reads.
                handler.post { listener.onProgress(bytesRead, contentLength) }
            }
        }

        private fun needsDispatch(url: String, current: Long, total: Long, granularity: Float): Boolean {
            // A granularity of 0 sends every update, and the start (0 bytes) and the end (all
            // bytes) always go through.
            if (granularity == 0f || current == 0L || total == current) return true
            val percent = 100f * current / total
            // Progress is bucketed by granularity and sent only when the bucket changes. With
            // granularity 5 and 2000 bytes expected, 130 bytes is 6.5% (bucket 1) and is sent. 190
            // bytes is 9.5%, still bucket 1, so it is dropped. 210 bytes is 10.5%, bucket 2, so it
            // is sent.
            val currentProgress = (percent / granularity).toLong()
            val lastProgress = progresses[url]
            return if (lastProgress == null || currentProgress != lastProgress) {
                progresses[url] = currentProgress
                true
            } else {
                false
            }
        }
    }

    private class ProgressResponseBody(
        private val url: String,
        private val responseBody: ResponseBody,
        private val progressListener: ResponseProgressListener
    ) : ResponseBody() {
        /**
         * The counting source is created on the first call to source, so it is built once and
         * every consumer reads through the same one.
         */
        private val bufferedSource: BufferedSource by lazy { source(responseBody.source()).buffer() }

        override fun contentType(): MediaType? = responseBody.contentType()

        override fun contentLength(): Long = responseBody.contentLength()

        override fun source(): BufferedSource = bufferedSource

        private fun source(source: Source): Source = object : ForwardingSource(source) {
            var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                val fullLength = responseBody.contentLength()
                // At end of stream the count is set to the full length, so the listener sees
                // bytesRead equal to contentLength and the URL is forgotten.
                if (bytesRead == -1L) {
                    totalBytesRead = fullLength
                } else {
                    totalBytesRead += bytesRead
                }
                progressListener.update(url, totalBytesRead, fullLength)
                return bytesRead
            }
        }
    }

    /**
     * Glide loader for web images that goes through the given OkHttp client.
     */
    private class OkHttpUrlLoader(private val client: Call.Factory) : ModelLoader<GlideUrl, InputStream> {
        override fun handles(url: GlideUrl): Boolean = true

        override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> =
            ModelLoader.LoadData(model, OkHttpStreamFetcher(client, model))

        class Factory(private val client: Call.Factory) : ModelLoaderFactory<GlideUrl, InputStream> {
            override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> = OkHttpUrlLoader(client)

            override fun teardown() = Unit
        }
    }

    private class OkHttpStreamFetcher(private val client: Call.Factory, private val url: GlideUrl) :
        DataFetcher<InputStream>, Callback {
        private var stream: InputStream? = null
        private var responseBody: ResponseBody? = null
        private var callback: DataFetcher.DataCallback<in InputStream>? = null

        /**
         * Written by loadData and read by cancel, which Glide may call from another thread.
         */
        @Volatile
        private var call: Call? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            val requestBuilder = Request.Builder().url(url.toStringUrl())
            url.headers.forEach { (key, value) -> requestBuilder.addHeader(key, value) }
            this.callback = callback
            call = client.newCall(requestBuilder.build()).also { it.enqueue(this) }
        }

        override fun onFailure(call: Call, e: IOException) {
            callback?.onLoadFailed(e)
        }

        override fun onResponse(call: Call, response: Response) {
            val body = response.body
            responseBody = body
            // A response without a success code or without a body fails the load, carrying the
            // status message and code.
            if (response.isSuccessful && body != null) {
                stream = body.byteStream()
                callback?.onDataReady(stream)
            } else {
                callback?.onLoadFailed(HttpException(response.message, response.code))
            }
        }

        /**
         * Runs after Glide has consumed the stream. Closing the body releases the connection, and
         * dropping the callback keeps a late response from reaching Glide.
         */
        override fun cleanup() {
            try {
                stream?.close()
            } catch (e: IOException) {
            }
            responseBody?.close()
            callback = null
        }

        override fun cancel() {
            call?.cancel()
        }

        override fun getDataClass(): Class<InputStream> = InputStream::class.java

        override fun getDataSource(): DataSource = DataSource.REMOTE
    }

    companion object {
        /**
         * Both maps are shared by all requests and written both from the UI, through expect, and
         * from OkHttp threads, through update, hence the concurrent maps. Both are keyed by the
         * request's URL string, so expect must be given the URL in that same form.
         */
        private val listeners = ConcurrentHashMap<String, UIonProgressListener>()
        private val progresses = ConcurrentHashMap<String, Long>()

        private fun createInterceptor(listener: ResponseProgressListener): Interceptor = Interceptor { chain ->
            val request = chain.request()
            val response = chain.proceed(request)
            val body = response.body ?: return@Interceptor response
            response.newBuilder()
                .body(ProgressResponseBody(request.url.toString(), body, listener))
                .build()
        }

        /**
         * Stops reporting the download of [url].
         */
        fun forget(url: String) {
            listeners.remove(url)
            progresses.remove(url)
        }

        /**
         * Reports the download of [url] to [listener] until it finishes or [forget] is called.
         */
        fun expect(url: String, listener: UIonProgressListener) {
            listeners[url] = listener
        }
    }
}
