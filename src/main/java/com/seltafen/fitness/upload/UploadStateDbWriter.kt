/*
 * Saves a new upload state for one file by setting it on the entity and writing the whole entity
 * back through uploadDao.
 */
package com.seltafen.fitness.upload

import com.seltafen.fitness.support.common.UploadState
import com.seltafen.repository.db.entities.UploadFile
import kotlinx.coroutines.CoroutineScope

internal class UploadStateDbWriter(
    private val uploadFile: UploadFile,
    private val progressState: UploadState
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used, so the dao call runs on the caller's coroutine context.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The entity is mutated in place before being written, so callers holding it see the new
        // state.
        uploadFile.uploadState = progressState
        // Insert-or-replace lets the same file be rewritten on every state change.
        ImageUploadUtils.uploadDao.insertOrReplaceItem(uploadFile)
    }
}
