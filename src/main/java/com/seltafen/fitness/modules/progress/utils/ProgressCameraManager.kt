/*
 * Builds file locations for front, side and back check-in photos in app-specific external storage.
 * One method returns a Uri under a per-day CheckIn folder in the downloads area and creates
 * nothing on disk. The other creates a checkIn folder under pictures and returns a File named by
 * pose prefix plus the given uuid, or null when that folder cannot be made.
 */
package com.seltafen.fitness.modules.progress.utils

import android.content.Context
import android.net.Uri
import android.os.Environment

import androidx.core.content.ContextCompat

import com.seltafen.fitness.modules.progress.model.CameraPicture
import com.seltafen.fitness.support.helper.DateHelper

import java.io.File
import java.util.Date

import timber.log.Timber

object ProgressCameraManager {
    /**
     * The folder carries today's date formatted month-day-year, so a repeated pose on the same day
     * maps to the same path.
     */
    fun getOutputMediaFileUri(picType: CameraPicture, app: Context): Uri {
        val mediaFile: File
        val timeStamp = DateHelper.format("MM-dd-yyyy", Date())
        // Parent is the first download dir plus pictures, and child is CheckIn/date, so the date
        // folder nests two levels deep.
        val mediaStorageDir = File(
            ContextCompat.getExternalFilesDirs(app, Environment.DIRECTORY_DOWNLOADS)
                .firstOrNull().toString() + File.separator + "pictures", "CheckIn/" + timeStamp
        )
        val fileUri: Uri = when (picType) {
            CameraPicture.FRONT_PIC -> {
                mediaFile = File(mediaStorageDir.path + File.separator + "front.jpg")
                Uri.fromFile(mediaFile)
            }
            CameraPicture.SIDE_PIC -> {
                mediaFile = File(mediaStorageDir.path + File.separator + "side.jpg")
                Uri.fromFile(mediaFile)
            }
            CameraPicture.BACK_PIC -> {
                mediaFile = File(mediaStorageDir.path + File.separator + "back.jpg")
                Uri.fromFile(mediaFile)
            }
        }
        return fileUri
    }

    /**
     * Unlike the Uri method, this path has no date folder, so files differ only by pose prefix and
     * uuid.
     */
    fun getOutputMediaFile(uuid: String, picType: Int, app: Context): File? {
        val timeStamp = DateHelper.format("MM-dd-yyyy", Date())
        val mediaStorageDir =
            File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.toString(), "checkIn")

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs returns null, so callers must handle getting no file.
            if (!mediaStorageDir.mkdirs()) {
                Timber.tag("FITBUD").e("Failed to create directory")
                return null
            }
        }

        var mediaFile: File? = null
        // picType is matched against the enum's value codes; a number matching none of the three
        // leaves mediaFile null, and the !! below then throws.
        when (picType) {
            CameraPicture.FRONT_PIC.value -> {
                mediaFile = File(mediaStorageDir.path + File.separator + "front_" + uuid)
            }
            CameraPicture.SIDE_PIC.value -> {
                mediaFile = File(mediaStorageDir.path + File.separator + "side_" + uuid)
            }
            CameraPicture.BACK_PIC.value -> {
                mediaFile = File(mediaStorageDir.path + File.separator + "back_" + uuid)
            }
        }
        return mediaFile!!
    }
}
