package com.seltafen.fitness.support.utils

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

object ViewUtils : KoinComponent {
    private val application: Application by inject()

    /**
     * Gradient of [colors] in the given direction, with rounded corners of [cornerRadius] pixels.
     */
    fun getGradientDrawable(
        colors: IntArray,
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM,
        cornerRadius: Float = 0f
    ): GradientDrawable {
        // A gradient needs two colours; a single colour is repeated.
        val gradientColors = if (colors.size == 1) intArrayOf(colors[0], colors[0]) else colors
        return GradientDrawable(orientation, gradientColors).apply {
            this.cornerRadius = cornerRadius
        }
    }

    /**
     * Saves what the image view shows as a JPEG: into the public pictures ([saveInGallery]) or
     * the app's cache. Returns the saved image's Uri, or null when nothing could be saved.
     */
    fun getImageUriFromView(imageView: ImageView, saveInGallery: Boolean): Uri? {
        val bitmap = (imageView.drawable as? BitmapDrawable)?.bitmap ?: imageView.drawable?.let { drawable ->
            if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return null
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888).also {
                val canvas = Canvas(it)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        } ?: return null
        return if (saveInGallery) {
            FileUtils.saveBitmapToExternalPublicStorage(
                imageView.context, bitmap, "IMG_${System.currentTimeMillis()}.jpg", "image/jpeg"
            )
        } else {
            saveImageToCache(bitmap)
        }
    }

    /**
     * Writes the bitmap to the cache's images folder and returns a content Uri other apps can read
     * (for sharing), or null when it could not be written.
     */
    fun saveImageToCache(bitmap: Bitmap): Uri? {
        return try {
            val folder = File(application.cacheDir, "images").apply { mkdirs() }
            val file = File(folder, "shared_image_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            FileProvider.getUriForFile(application, application.packageName + ".fileprovider", file)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * Copies the images at [pathsOfImages] into the public pictures folder so gallery apps list
     * them.
     */
    suspend fun showImagesInGallery(context: Context, pathsOfImages: Array<String>) = withContext(Dispatchers.IO) {
        pathsOfImages.filter { File(it).exists() }.forEach { path ->
            val file = File(path)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                    context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                }
            } else {
                @Suppress("DEPRECATION")
                val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
                val target = File(folder, file.name)
                file.copyTo(target, overwrite = true)
                scanFileThroughMediaScanner(context, arrayOf(target.path))
            }
        }
    }

    /**
     * Asks the media scanner to index the files, so they show up in gallery apps.
     */
    fun scanFileThroughMediaScanner(context: Context, paths: Array<String>) {
        MediaScannerConnection.scanFile(context, paths, null, null)
    }
}
