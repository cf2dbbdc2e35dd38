/*
 * Control passes from onCreate, which opens the system chooser, to onActivityResult, which runs
 * crop and sets the result; every branch there ends in finish, so the activity does not stay open
 * after the pick. crop decodes, trims, scales and writes the image in that order.
 */
package com.seltafen.fitness.ui.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Lets the user pick an image from the device, then crops it to the requested aspect ratio
 * (centred), scales it down to fit the requested size, stores it as a JPEG in the cache and
 * returns its file uri as a [CropImage.ActivityResult].
 */
class CropImageActivity : Activity() {

    /**
     * Read lazily from the launching intent; a missing extra falls back to default options, which
     * leave the ratio unfixed and the size unlimited.
     */
    private val options: CropImage.CropImageOptions by lazy {
        intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS) ?: CropImage.CropImageOptions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation, so a recreated activity waits for the pending pick result
        // instead of opening a second chooser.
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return
        val source = data?.data
        // A cancelled pick gives RESULT_CANCELED with no data, so getActivityResult returns null
        // for it.
        if (resultCode != RESULT_OK || source == null) {
            setResult(RESULT_CANCELED)
        } else {
            try {
                setResult(RESULT_OK, resultIntent(CropImage.ActivityResult(Uri.fromFile(crop(source)), null)))
            } catch (e: Exception) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, resultIntent(CropImage.ActivityResult(null, e)))
            }
        }
        finish()
    }

    private fun resultIntent(result: CropImage.ActivityResult) =
        Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result)

    private fun crop(source: Uri): File {
        val bitmap = contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("Cannot decode image $source")
        var width = bitmap.width
        var height = bitmap.height
        if (options.fixAspectRatio && options.aspectRatioX > 0 && options.aspectRatioY > 0) {
            val ratio = options.aspectRatioX.toFloat() / options.aspectRatioY
            // Trims the longer side: a 4000x3000 image at 1:1 has 1.333 > 1, so width becomes
            // 3000.
            if (width.toFloat() / height > ratio) width = (height * ratio).roundToInt()
            else height = (width / ratio).roundToInt()
        }
        // Offsets centre the crop: (4000 - 3000) / 2 = 500 pixels are cut from each side.
        var cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
        if (options.outputRequestWidth > 0 && options.outputRequestHeight > 0) {
            // Fits both requested bounds: 3000x3000 into 600x400 gives min(0.2, 0.133) = 0.133,
            // hence 400x400; a scale of 1 or more leaves the bitmap as it is.
            val scale = min(options.outputRequestWidth.toFloat() / width, options.outputRequestHeight.toFloat() / height)
            if (scale < 1f) cropped = Bitmap.createScaledBitmap(
                cropped, max(1, (width * scale).roundToInt()), max(1, (height * scale).roundToInt()), true
            )
        }
        val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    private companion object {
        const val PICK_IMAGE_REQUEST_CODE = 200
    }
}
