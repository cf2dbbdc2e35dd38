/*
 * Builds image-compression settings and hands them to ImageCompressionUtil.compressImage, which
 * writes one compressed file per call. A Compressor is made in only two ways: create runs a
 * receiver lambda on a Builder wrapping a fresh instance, and getDefault caches one instance with
 * the defaults. In both, the constructor first points the destination at the app's external
 * pictures directory, and settings may then replace it. compressToFile reads the settings at call
 * time, so a change made through the Builder also affects later calls.
 */
package com.seltafen.fitness.support.imageCompression

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File

class Compressor {

    /**
     * Passed to compressImage as its single size bound, which caps the longer side of an oversized
     * image, not only its width.
     */
    private var maxWidth: Float = 612.0f
    private var maxHeight: Float = 816.0f
    private var compressFormat = Bitmap.CompressFormat.PNG
    private var bitmapConfig = Bitmap.Config.ARGB_8888
    private var quality: Int = 80
    private var destinationDirectoryPath: String
    private var fileName: String? = null

    private constructor(context: Context) {
        destinationDirectoryPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path.toString()
    }

    /**
     * Returns null for a null input. The output name is fileName if set, else the current time in
     * milliseconds, with no extension added, so a fixed fileName makes every call overwrite the
     * same file.
     */
    fun compressToFile(file: File?): File? {
        if (file == null) return null
        return ImageCompressionUtil.compressImage(
            file,
            compressFormat,
            maxWidth,
            quality,
            "$destinationDirectoryPath/${this.fileName ?: System.currentTimeMillis()}"
        ).file
    }

    /**
     * The no-argument constructor is private, so a Builder always comes from the context
     * constructor. That constructor creates the Compressor, then runs init with the Builder as
     * receiver, so setter calls inside init change that Compressor. Each setter evaluates its
     * lambda at once.
     */
    class Builder private constructor() {

        /**
         * Assigned in the secondary constructor before init runs, so setters called from init
         * never touch an uninitialised property.
         */
        private lateinit var compressor: Compressor

        constructor(context: Context, init: Builder.() -> Unit) : this() {
            this.compressor = Compressor(context)
            this.init()
        }

        fun maxWidth(init: Builder.() -> Float): Builder {
            compressor.maxWidth = init()
            return this
        }

        fun maxHeight(init: Builder.() -> Float): Builder {
            compressor.maxHeight = init()
            return this
        }

        fun compressFormat(init: Builder.() -> Bitmap.CompressFormat): Builder {
            compressor.compressFormat = init()
            return this
        }

        fun bitmapConfig(init: Builder.() -> Bitmap.Config): Builder {
            compressor.bitmapConfig = init()
            return this
        }

        fun quality(init: Builder.() -> Int): Builder {
            compressor.quality = init()
            return this
        }

        fun destinationDirectoryPath(init: Builder.() -> String): Builder {
            compressor.destinationDirectoryPath = init()
            return this
        }

        fun fileName(init: Builder.() -> String): Builder {
            compressor.fileName = init()
            return this
        }

        /**
         * Returns the same instance the setters changed, not a copy, so setters called after build
         * still change it.
         */
        fun build(): Compressor {
            return compressor
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: Compressor? = null

        fun create(context: Context, init: Builder.() -> Unit): Compressor {
            return Builder(context, init).build()
        }

        /**
         * The first caller's context fixes the cached instance's destination directory, and later
         * calls return that instance whatever context they pass.
         */
        fun getDefault(context: Context): Compressor {
            if (INSTANCE == null) {
                INSTANCE = Compressor(context)
                synchronized(Compressor::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = Compressor(context)
                    }
                }
            }
            return INSTANCE!!
        }
    }


}
