/*
 * Lets Glide fetch stored objects through the Firebase Storage SDK. The key identifies an object
 * for Glide's caches. On a cache miss Glide calls the fetcher's loadData, which downloads the
 * object to a temporary file in the app's cache folder and hands Glide a stream of it. Glide calls
 * cleanup once it has read the stream, which closes the stream and deletes the file, and Glide may
 * call cancel before that to stop an unfinished download.
 */
package com.seltafen.fitness.support.glide

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageReference
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import timber.log.Timber

/**
 * Lets Glide load a [StorageReference]: the object is downloaded to a temporary file and read
 * from there.
 */
class FirebaseImageLoader : ModelLoader<StorageReference, InputStream> {

    /**
     * Each request gets a fresh fetcher, since a fetcher holds the state of one download.
     */
    override fun buildLoadData(
        reference: StorageReference,
        height: Int,
        width: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> =
        ModelLoader.LoadData(FirebaseStorageKey(reference), FirebaseStorageFetcher(reference))

    override fun handles(reference: StorageReference): Boolean = true

    class Factory : ModelLoaderFactory<StorageReference, InputStream> {
        override fun build(factory: MultiModelLoaderFactory): ModelLoader<StorageReference, InputStream> =
            FirebaseImageLoader()

        override fun teardown() = Unit
    }

    /**
     * Cache key of a stored object: its path in the bucket.
     */
    class FirebaseStorageKey(private val ref: StorageReference) : Key {
        /**
         * The disk cache is keyed by the path alone, so references with the same path share one
         * disk entry.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(ref.path.toByteArray(Key.CHARSET))
        }

        /**
         * Memory-cache lookups compare the references themselves, and hashCode follows the same
         * reference so equal keys hash alike.
         */
        override fun equals(other: Any?): Boolean =
            other is FirebaseStorageKey && ref == other.ref

        override fun hashCode(): Int = ref.hashCode()

        override fun toString(): String = "FirebaseStorageKey(${ref.path})"
    }

    /**
     * Downloads the object to the cache folder and hands Glide a stream of that copy.
     */
    class FirebaseStorageFetcher(private val ref: StorageReference) : DataFetcher<InputStream> {
        private var downloadTask: FileDownloadTask? = null
        private var inputStream: InputStream? = null
        /**
         * Kept so cleanup can delete the downloaded copy; otherwise every load would leave a file
         * behind in the cache folder.
         */
        private var tempFile: File? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            // With no application context there is nowhere to download to, so the load is reported
            // as failed instead of going on.
            val cacheDir = FirebaseApp.getInstance().applicationContext?.cacheDir
            if (cacheDir == null) {
                callback.onLoadFailed(IOException("No cache folder to download ${ref.path}"))
                return
            }
            // Each load gets a unique name, so parallel downloads of one object do not write into
            // the same file.
            val file = File.createTempFile("storage_", ".tmp", cacheDir)
            tempFile = file
            downloadTask = ref.getFile(file).apply {
                // The stream is opened only after the whole object is on disk, and it is kept so
                // cleanup can close it.
                addOnSuccessListener {
                    try {
                        val stream = FileInputStream(file)
                        inputStream = stream
                        callback.onDataReady(stream)
                    } catch (e: IOException) {
                        callback.onLoadFailed(e)
                    }
                }
                addOnFailureListener { callback.onLoadFailed(it) }
            }
        }

        override fun cleanup() {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                Timber.w(e)
            }
            inputStream = null
            tempFile?.delete()
            tempFile = null
        }

        override fun cancel() {
            // Only an unfinished download is stopped; a finished one leaves its file for cleanup
            // to delete.
            downloadTask?.takeIf { !it.isComplete }?.cancel()
        }

        override fun getDataClass(): Class<InputStream> = InputStream::class.java

        override fun getDataSource(): DataSource = DataSource.REMOTE
    }
}
