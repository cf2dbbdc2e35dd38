/*
 * Decodes an image file scaled down so its longer side fits a bound, corrects EXIF rotation, then
 * writes it to a file or returns it as Base64 JPEG. compressImage and the path and Uri encode
 * overloads all go through decodeSampledBitmapFromFile. That method reads the bounds first,
 * computes the target size, picks a power-of-two sample size with calculateInSampleSize, decodes,
 * and draws onto a target-sized canvas through a scale matrix. decode turns Base64 text back into
 * a Bitmap.
 */
package com.seltafen.fitness.support.imageCompression

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import com.seltafen.fitness.support.utils.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageCompressionUtil {
    /**
     * JPEG quality used by all three encode overloads.
     */
    private const val encodedImageQuality: Int = 10
    /**
     * Size bound for the longer side in the path and Uri encode overloads.
     */
    private const val encodedFileMaxSize: Float = 100.0f

    fun compressImage(
        imageFile: File,
        compressFormat: Bitmap.CompressFormat,
        maxSize: Float,
        quality: Int,
        destinationPath: String
    ): FileData {
        var fileOutputStream: FileOutputStream? = null
        var aspectRatio: Float
        try {
            // The stream is opened before decoding, so the destination file is created even when
            // decoding yields null. The finally block flushes and closes it, even when decoding
            // throws.
            fileOutputStream = FileOutputStream(destinationPath)
            // write the compressed bitmap at the destination specified by destinationPath.


            val bitmap = decodeSampledBitmapFromFile(imageFile, maxSize)
            // Width over height of the written bitmap, e.g. 612x459 gives about 1.333. A null
            // bitmap gives 1/1 = 1.0.
            aspectRatio = (bitmap?.width ?: 1) / (bitmap?.height ?: 1).toFloat()

            bitmap?.compress(compressFormat, quality, fileOutputStream)
        } finally {
            fileOutputStream?.flush()
            fileOutputStream?.close()
        }
        val file = File(destinationPath)
        return FileData(file, aspectRatio)
    }

    private fun decodeSampledBitmapFromFile(imageFile: File, reqSize: Float): Bitmap? {
        var decodedBitmap: Bitmap? = null
        val bounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and does not
        // return a bitmap.
        decodedBitmap = BitmapFactory.decodeFile(imageFile.absolutePath, bounds)
        var originalHeight = bounds.outHeight
        var originalWidth = bounds.outWidth
        val bitmapRatio = originalWidth.toFloat() / originalHeight.toFloat()
        val maxRatio: Float
        val desiredWidth: Float
        val desiredHeight: Float

        // calculate the scale

        if (originalHeight < reqSize && originalWidth < reqSize) {
            BitmapFactory.decodeFile(imageFile.absolutePath)
            // Both sides are below reqSize, so the target is a reqSize square. Neither side
            // exceeds it, so the resize block below is skipped and the original dimensions are
            // kept.
            desiredHeight = reqSize
            desiredWidth = reqSize
            maxRatio = desiredWidth / desiredHeight
        } else {
            // Landscape pins width to reqSize; portrait or square pins height. For example,
            // 4000x3000 with reqSize 612 gives a ratio of 1.333, a width of 612 and a height of
            // 459.
            if (bitmapRatio > 1) {
                desiredWidth = reqSize
                desiredHeight = desiredWidth / bitmapRatio
            } else {
                desiredHeight = reqSize
                desiredWidth = desiredHeight * bitmapRatio
            }
            // maxRatio reproduces bitmapRatio up to float rounding, so whichever branch below
            // runs, the target stays near desiredWidth by desiredHeight.
            maxRatio = desiredWidth / desiredHeight
        }

        // Overwrites the original dimensions with the target size, so 4000x3000 becomes 612x459.
        // From here on originalWidth and originalHeight hold the output size.
        if (originalHeight > desiredHeight || originalWidth > desiredWidth) {
            if (bitmapRatio < maxRatio) {
                val scale: Float = desiredHeight / originalHeight
                // calculate the target width
                val finalWidth: Int = (originalWidth.toFloat() * scale).toInt()
                originalHeight = desiredHeight.toInt()
                originalWidth = finalWidth
            } else if (bitmapRatio > maxRatio) {
                val scale: Float = desiredWidth / originalWidth
                // calculate the target height
                val finalHeight: Int = (originalHeight.toFloat() * scale).toInt()
                originalHeight = finalHeight
                originalWidth = desiredWidth.toInt()
            } else {
                originalHeight = desiredHeight.toInt()
                originalWidth = desiredWidth.toInt()
            }
        }

        // decode the bitmap with inSampleSize set

        bounds.inSampleSize = calculateInSampleSize(bounds, originalWidth, originalHeight)
        // This is now a full decode, reduced by the inSampleSize set above; 16 * 1024 gives the
        // decoder a 16 KiB scratch buffer.
        bounds.inJustDecodeBounds = false
        bounds.inTempStorage = ByteArray(16 * 1024)

        var scaledBitmap: Bitmap? = null
        try {
            // A full decode also rewrites outWidth and outHeight to the sampled size, e.g.
            // 1000x750 at sample size 4. Out of memory leaves decodedBitmap null, and the method
            // then returns null.
            decodedBitmap = BitmapFactory.decodeFile(imageFile.absolutePath, bounds)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        }
        try {
            // Throws IllegalArgumentException when a side truncated to 0, as with a very thin
            // image. Either failure leaves scaledBitmap null and the method returns null.
            scaledBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        }

        // Maps the sampled size onto the target, e.g. 612/1000 = 0.612 and 459/750 = 0.612.
        val ratioX: Float = originalWidth / bounds.outWidth.toFloat()
        val ratioY: Float = originalHeight / bounds.outHeight.toFloat()
        val middleX: Float = originalWidth / 2.0f
        val middleY: Float = originalHeight / 2.0f

        val scaleMatrix = Matrix()
        // Scaling about the target's centre, with the decoded bitmap drawn centred there, fills
        // the canvas exactly. A 1000-wide image drawn at x = -194 maps to a span from 0 to 612.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)

        if (scaledBitmap != null && decodedBitmap != null) {
            val canvas = Canvas(scaledBitmap)
            canvas.setMatrix(scaleMatrix)
            canvas.drawBitmap(decodedBitmap, middleX - decodedBitmap.width / 2, middleY - decodedBitmap.height / 2, Paint(Paint.FILTER_BITMAP_FLAG))
            // The decoded bitmap is no longer used after being drawn, so its memory is released
            // here.
            decodedBitmap.recycle()

            try {
                val exif: ExifInterface = ExifInterface(imageFile.absolutePath)
                // EXIF values 6, 3 and 8 mean rotate 90, 180 and 270 degrees. Mirrored values and
                // a missing tag, which reads as 0, leave the matrix as identity.
                val orientation: Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

                val matrix = Matrix()
                if (orientation == 6) {
                    matrix.postRotate(90F)
                } else if (orientation == 3) {
                    matrix.postRotate(180F)
                } else if (orientation == 8) {
                    matrix.postRotate(270F)
                }
                // A 90 or 270 degree rotation swaps width and height, so the aspect ratio computed
                // by the caller describes the upright image. An IOException from reading EXIF
                // skips this and keeps the unrotated bitmap.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return scaledBitmap
        }
        return null
    }


    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int, reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height: Int = options.outHeight
        val width: Int = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            // For a 4000x3000 source with a 612x459 target, the halves are 2000 and 1500. At 2 the
            // quotients 1000 and 750 pass the check, and at 4 the quotient 375 falls below 459, so
            // 4 is returned. Returns 1 when neither side exceeds the request.
            inSampleSize = 2

            val halfHeight: Int = (height / 2)
            val halfWidth: Int = (width / 2)

            // Starting at 2, keep doubling inSampleSize while both halved dimensions
            // divided by it still reach the requested height and width.
            while (((halfHeight / inSampleSize) >= reqHeight) && ((halfWidth / inSampleSize) >= reqWidth)) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    fun encode(bitmap: Bitmap): String {
        // Stretches to 100x100 whatever the aspect ratio. Base64.DEFAULT output contains line
        // breaks.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true)
        val baos = ByteArrayOutputStream()
        scaledBitmap?.compress(Bitmap.CompressFormat.JPEG, encodedImageQuality, baos)
        val jpegBytes = baos.toByteArray()
        return Base64.encodeToString(jpegBytes, Base64.DEFAULT)
    }

    fun encode(imageUri: Uri): String {
        // The !! operator throws NullPointerException when getPath yields null.
        val imgPath = FileUtils.getPath(imageUri)!!
        val scaledBitmap: Bitmap? = decodeSampledBitmapFromFile(File(imgPath), encodedFileMaxSize)
        val baos = ByteArrayOutputStream()
        scaledBitmap?.compress(Bitmap.CompressFormat.JPEG, encodedImageQuality, baos)
        val jpegBytes = baos.toByteArray()
        return Base64.encodeToString(jpegBytes, Base64.DEFAULT)
    }

    fun encode(imagePath: String): String {
        val scaledBitmap: Bitmap? = decodeSampledBitmapFromFile(File(imagePath), encodedFileMaxSize)
        val baos = ByteArrayOutputStream()
        scaledBitmap?.compress(Bitmap.CompressFormat.JPEG, encodedImageQuality, baos)
        val jpegBytes = baos.toByteArray()
        return Base64.encodeToString(jpegBytes, Base64.DEFAULT)
    }


    fun decode(imageString: String): Bitmap? {
        // Strips either data-URI prefix wherever it occurs, and trims whitespace before decoding.
        // Base64.decode throws IllegalArgumentException on malformed input.
        val base64: String = imageString
            .replace("data:image/png;base64,", "")
            .replace("data:image/jpeg;base64,", "");
        val imageBytes = Base64.decode(base64.trim(), Base64.DEFAULT)
        // decodeByteArray returns null for undecodable bytes.
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }


    /**
     * Pairs the written file with the width-to-height ratio of the bitmap written into it, or 1.0
     * when nothing was decoded.
     */
    data class FileData(val file: File, val aspect: Float)
}
