/*
 * Starts UploadService as a foreground service, passing the file's storage path under the
 * "fileToUpload" extra. Because of the foreground start, the service has to promote itself to the
 * foreground soon after it starts.
 */
package com.seltafen.fitness.upload

import android.app.Application
import android.content.Intent
import androidx.core.content.ContextCompat
import com.seltafen.repository.db.entities.UploadFile
import kotlinx.coroutines.CoroutineScope

internal class UploadServiceStarter(
    private val uploadUri: UploadFile
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val application: Application = ImageUploadUtils.applicationContext
        // The intent is stored on ImageUploadUtils, replacing any previous one.
        ImageUploadUtils.intent =
            Intent(application, UploadService::class.java)
        // The extra holds the reference's path, not a URI or file name, and the service must read
        // it under the same key.
        ImageUploadUtils.intent.putExtra(
            "fileToUpload",
            uploadUri.fileStorageReference.path
        )
        // A foreground-service start is required on newer Android versions to upload from the
        // background.
        ContextCompat.startForegroundService(
            application.applicationContext,
            ImageUploadUtils.intent
        )
    }
}
