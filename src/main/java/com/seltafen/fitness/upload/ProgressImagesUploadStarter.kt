/*
 * Queues progress images: each file that passes checkValidProgressImage and is then added by
 * addFileToDb goes to uploadImage.
 */
package com.seltafen.fitness.upload

import com.seltafen.repository.db.entities.UploadFile
import kotlinx.coroutines.CoroutineScope

internal class ProgressImagesUploadStarter(
    private val uploadFileList: List<UploadFile>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // && stops at the first false check, so invalid files never reach addFileToDb.
        uploadFileList.forEach { file ->
            if (ImageUploadUtils.checkValidProgressImage(file) &&
                ImageUploadUtils.addFileToDb(file)
            ) {
                ImageUploadUtils.uploadImage(file)
            }
        }
    }
}
