/*
 * Glide ModelLoader that turns a LocalStorageFile into an InputStream. It reads the file at
 * filePath when that file exists, and otherwise uses FirebaseImageLoader's fetcher for the storage
 * reference. The cache key comes from the storage reference, not the path, so both sources share
 * one cache entry. Factory builds a fresh loader on each build call. LocalStorageFetcher opens the
 * file in loadData, and Glide's cleanup call closes it.
 */
package com.seltafen.fitness.support.glide

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class LocalImageLoader : ModelLoader<LocalStorageFile, InputStream> {
    override fun buildLoadData(
        localStorageFile: LocalStorageFile,
        height: Int,
        width: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // The key depends only on storageRef, so moving the local file leaves cached results
        // valid.
        val key = FirebaseImageLoader.FirebaseStorageKey(localStorageFile.storageRef)
        Timber.tag("LOCALCACHE").d(key.toString())
        // Read the local copy when present, otherwise fetch from Firebase Storage
        return if (File(localStorageFile.filePath).exists()) {
            ModelLoader.LoadData(
                key,
                LocalStorageFetcher(localStorageFile.filePath)
            )
        } else {
            ModelLoader.LoadData(
                key,
                FirebaseImageLoader.FirebaseStorageFetcher(localStorageFile.storageRef)
            )
        }

    }

    /**
     * Accepts every LocalStorageFile; whether the file exists is decided later, in buildLoadData.
     */
    override fun handles(reference: LocalStorageFile): Boolean {
        return true
    }

    companion object {
        private const val TAG = "LocalImageLoader"
    }

    class Factory : ModelLoaderFactory<LocalStorageFile, InputStream> {
        override fun build(factory: MultiModelLoaderFactory): ModelLoader<LocalStorageFile, InputStream> {
            return LocalImageLoader()
        }

        override fun teardown() = Unit
    }

    private class LocalStorageFetcher(private val filePath: String) : DataFetcher<InputStream> {
        private var mInputStream: InputStream? = null

        override fun loadData(
            priority: Priority,
            callback: DataFetcher.DataCallback<in InputStream>
        ) {
            // The stream is kept in a field so that cleanup can close it after Glide has consumed
            // the data.
            mInputStream = FileInputStream(filePath)
            callback.onDataReady(mInputStream)
        }

        /**
         * If close throws, the error is only logged and mInputStream stays non-null.
         */
        override fun cleanup() {
            if (mInputStream != null) {
                try {
                    mInputStream!!.close()
                    mInputStream = null
                } catch (e: IOException) {
                    Timber.tag(TAG).w(e)
                }
            }
        }

        override fun cancel() {}

        override fun getDataClass(): Class<InputStream> {
            return InputStream::class.java
        }

        /**
         * Reports the data as coming from the device rather than a remote source.
         */
        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }

        companion object {
            const val TAG = "LocalStorageFetcher"
        }
    }
}
