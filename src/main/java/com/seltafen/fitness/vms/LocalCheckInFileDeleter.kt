/*
 * Deletes the on-device file that FileUtils.getLocalFilePath maps the given path to.
 */
package com.seltafen.fitness.vms

import com.seltafen.fitness.support.utils.FileUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes the local copy of the given file on the IO dispatcher.
internal class LocalCheckInFileDeleter(
    private val filePath: String
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; the delete itself runs on the IO dispatcher.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // withContext suspends the caller until the delete finishes, so code that runs after
        // invoke already sees the file gone.
        withContext(Dispatchers.IO) {
            // The mapping to a local path also runs inside the IO block.
            val localFilePath = FileUtils.getLocalFilePath(filePath)
            val file = File(localFilePath)
            // The result is ignored, so a missing or undeletable local file fails quietly with no
            // exception.
            file.delete()
        }
    }
}
