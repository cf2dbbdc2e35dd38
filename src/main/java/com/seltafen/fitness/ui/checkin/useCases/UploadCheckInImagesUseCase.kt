/*
 * Turns a map of check-in image paths, keyed by progress image type, into upload records and hands
 * them to ImageUploadUtils as one batch. Each string names its storage reference after the last
 * path segment of its parsed Uri plus ".jpg", and is read as a local file path for the upload
 * source.
 */
package com.seltafen.fitness.ui.checkin.useCases

import android.net.Uri
import com.seltafen.fitness.support.common.ContentType
import com.seltafen.fitness.support.common.FileSource
import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.common.UploadState
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.upload.ImageUploadUtils
import com.seltafen.repository.db.entities.UploadFile
import java.io.File
import java.util.ArrayList
import java.util.EnumMap

/**
 * Use Case to Upload Check In Images
 */
class UploadCheckInImagesUseCase :
    MediatorUseCase<EnumMap<ProgressImageType, String>, Unit>() {
    override fun execute(parameters: EnumMap<ProgressImageType, String>) {
        val toUploadFileList = ArrayList<UploadFile>()
       // Every record built in this call gets this same "dd MMM yyyy" date string as its uuid.
       val uuid= DateHelper.getCurrentDate("dd MMM yyyy")
        for (key in parameters.keys) {
            val image: String? = parameters[key]
            image?.let {
                // Entries with a null value, or whose parsed Uri has no last path segment, are
                // skipped; for example, "/data/pics/front" becomes "front.jpg".
                if (Uri.parse(image)?.lastPathSegment != null) {
                    val storageRef = ImageReferenceUtils.getUploadStorageRef(
                        UploadFileSource.CHECK_IN, if (Uri.parse(
                                image
                            )?.lastPathSegment != null
                        ) Uri.parse(image)?.lastPathSegment + ".jpg" else ""
                    )

                    // The same string is read here as a file path, not parsed as a Uri.
                    val compressedImageUri: Uri = Uri.fromFile(File(image))
                    val toUpload =
                        UploadFile(
                            storageRef,
                            compressedImageUri,
                            UploadState.INITIALIZED,
                            FileSource.CHECK_IN,
                            ContentType.IMAGE, key, uuid
                        )
                    toUploadFileList.add(toUpload)
                }
            }
        }
        // Runs once after the loop, even if every entry was skipped.
        ImageUploadUtils.uploadImages(toUploadFileList)
    }
}
