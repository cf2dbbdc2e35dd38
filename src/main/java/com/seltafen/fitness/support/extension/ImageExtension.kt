package com.seltafen.fitness.support.extension

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.seltafen.fitness.R
import com.seltafen.fitness.support.glide.LocalStorageFile
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt

@DrawableRes
private fun PlaceHolderVariant.drawableRes(): Int = when (this) {
    // Maps each variant to the drawable that Glide shows.
    PlaceHolderVariant.SMALL -> R.drawable.ic_placeholder_small
    PlaceHolderVariant.BIG -> R.drawable.ic_placeholder_big
    PlaceHolderVariant.LOGO -> R.drawable.ic_splash_logo
}

private fun <T> RequestBuilder<T>.withPlaceHolders(
    placeHolder: PlaceHolderVariant?,
    errorPlaceHolder: PlaceHolderVariant?
): RequestBuilder<T> {
    var builder = this
    // The error drawable is shown when a load fails, and the fallback when the url is null. Both
    // use errorPlaceHolder, else placeHolder.
    placeHolder?.let { builder = builder.placeholder(it.drawableRes()) }
    (errorPlaceHolder ?: placeHolder)?.let {
        builder = builder.error(it.drawableRes()).fallback(it.drawableRes())
    }
    return builder
}

/**
 * A base64 image (as sent inline with a message) decoded for use as a thumbnail; null when there
 * is none or it cannot be decoded.
 */
private fun decodeImageData(imageData: String?): Bitmap? =
    if (imageData.isNullOrEmpty()) null else try {
        // Any decoding failure gives null, so the full image still loads, only without a preview.
        ImageCompressionUtil.decode(imageData)
    } catch (e: Exception) {
        null
    }

/**
 * Loads the image at [url], showing [placeHolder] while it loads and [errorPlaceHolder] (else
 * [placeHolder]) when there is no image.
 */
fun ImageView.loadImage(
    url: String?,
    placeHolder: PlaceHolderVariant? = null,
    errorPlaceHolder: PlaceHolderVariant? = null
) {
    // Glide.with throws for a destroyed activity, so each loader checks the context first.
    if (!context.isValidForGlide()) return
    Glide.with(this).load(url).withPlaceHolders(placeHolder, errorPlaceHolder).into(this)
}

fun ImageView.loadImage(bitmap: Bitmap?) {
    if (!context.isValidForGlide()) return
    Glide.with(this).load(bitmap).into(this)
}

fun ImageView.loadImage(drawable: Drawable?) {
    if (!context.isValidForGlide()) return
    Glide.with(this).load(drawable).into(this)
}

fun ImageView.loadImage(@DrawableRes drawableRes: Int) {
    if (!context.isValidForGlide()) return
    Glide.with(this).load(drawableRes).into(this)
}

/**
 * Loads a stored image from its local copy when there is one, else from storage, showing the
 * inline thumbnail [imageData] meanwhile; [listener] runs once the image is shown.
 */
fun ImageView.loadImage(glideStorage: LocalStorageFile, imageData: String?, listener: (() -> Unit)? = null) {
    if (!context.isValidForGlide()) return
    val thumbnail = decodeImageData(imageData)
    Glide.with(this).load(glideStorage)
        .placeholder(thumbnail?.let { android.graphics.drawable.BitmapDrawable(resources, it) })
        .listener(object : RequestListener<Drawable> {
            // Returning false lets Glide apply the error handling itself.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                // Returning false afterwards still lets Glide set the image on the view.
                listener?.invoke()
                return false
            }
        })
        .into(this)
}

/**
 * Loads the image at [url] with the given placeholder drawable shown while loading and when
 * there is no image.
 */
fun ImageView.loadImagePlaceHolder(url: String?, @DrawableRes placeholder: Int = R.drawable.ic_placeholder_big) {
    if (!context.isValidForGlide()) return
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).fallback(placeholder).into(this)
}

/**
 * Loads the image at [url] cropped to a circle.
 */
fun ImageView.loadCircularImage(
    url: String?,
    placeHolder: PlaceHolderVariant? = null,
    errorPlaceHolder: PlaceHolderVariant? = null
) {
    if (!context.isValidForGlide()) return
    Glide.with(this).load(url).circleCrop().withPlaceHolders(placeHolder, errorPlaceHolder).into(this)
}

/**
 * Loads a stored image cropped to a circle, showing the inline thumbnail [imageData] meanwhile.
 */
fun ImageView.loadCircularImage(glideStorage: LocalStorageFile, imageData: String?) {
    if (!context.isValidForGlide()) return
    val thumbnail = decodeImageData(imageData)
    // The thumbnail request is cropped too, so the preview has the same shape as the final image.
    Glide.with(this).load(glideStorage).circleCrop()
        .thumbnail(Glide.with(this).load(thumbnail).circleCrop())
        .into(this)
}

/**
 * Loads a stored image into a view that is circular itself, showing the inline thumbnail
 * [imageData] meanwhile.
 */
fun ImageView.loadCircularImageView(glideStorage: LocalStorageFile, imageData: String?) {
    if (!context.isValidForGlide()) return
    val thumbnail = decodeImageData(imageData)
    // Neither request is cropped, because the view rounds the image itself.
    Glide.with(this).load(glideStorage).dontTransform()
        .thumbnail(Glide.with(this).load(thumbnail).dontTransform())
        .into(this)
}

/**
 * Loads the image file at [path] whole, keeping its aspect ratio.
 */
fun ImageView.loadImageWithAspect(path: String?) {
    if (!context.isValidForGlide()) return
    // A null path is passed as a null model rather than a File.
    Glide.with(this).load(path?.let { File(it) }).fitCenter().into(this)
}

/**
 * The JPEG image mirrored left to right (as a front camera shows it).
 */
fun ByteArray.mirrorHorizontal(): ByteArray {
    // Bytes that are not a decodable image are returned unchanged.
    val bitmap = BitmapFactory.decodeByteArray(this, 0, size) ?: return this
    // Negating x flips the image. createBitmap moves the result back into positive coordinates.
    val matrix = Matrix().apply { preScale(-1f, 1f) }
    val mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
    return ByteArrayOutputStream().use {
        // Quality 100 limits loss, but the image is still re-encoded.
        mirrored.compress(Bitmap.CompressFormat.JPEG, 100, it)
        it.toByteArray()
    }
}

/**
 * Crops the photo to the frame shown on screen and writes it to [file] as JPEG.
 *
 * The frame is [frameHeight] screen pixels high and starts [frameX] pixels from the left of the
 * camera feed, centred horizontally. A picture from the gallery ([fromGallery]) was not taken
 * through that frame, so its centre is cut to the frame's 2:3 shape instead.
 */
fun ByteArray.cropImage(file: File, frameX: Float, frameHeight: Int, fromGallery: Boolean = false): File? {
    val bitmap = BitmapFactory.decodeByteArray(this, 0, size) ?: return null
    val left: Int
    val top: Int
    val width: Int
    val height: Int
    if (fromGallery) {
        // This cuts a centred 2:3 region. A 3000-high, 4000-wide photo gives 2000x3000. A
        // 1500-wide, 3000-high photo gives 1500x2250, with top at 375.
        val targetWidth = (bitmap.height * 2f / 3f).roundToInt()
        if (targetWidth <= bitmap.width) {
            width = targetWidth
            height = bitmap.height
        } else {
            width = bitmap.width
            height = (bitmap.width * 3f / 2f).roundToInt().coerceAtMost(bitmap.height)
        }
        left = (bitmap.width - width) / 2
        top = (bitmap.height - height) / 2
    } else {
        // Converts screen pixels to bitmap pixels. A 1000-pixel frame over a 4000-pixel bitmap
        // gives scale 4, so frameX 100 becomes left 400. With no frame height, frameX is taken as
        // bitmap pixels.
        val scale = if (frameHeight > 0) bitmap.height / frameHeight.toFloat() else 1f
        // Capping left at half the width keeps left plus width inside the bitmap. The minimum of 1
        // below is needed because createBitmap rejects a zero width.
        left = (frameX * scale).roundToInt().coerceIn(0, bitmap.width / 2)
        top = 0
        width = (bitmap.width - 2 * left).coerceAtLeast(1)
        height = bitmap.height
    }
    val cropped = Bitmap.createBitmap(bitmap, left, top, width, height)
    // A failed write returns null, and a partly written file may remain.
    return try {
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        file
    } catch (e: Exception) {
        null
    }
}
