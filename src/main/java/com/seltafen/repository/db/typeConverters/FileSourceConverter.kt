/*
 * Lets Room save FileSource values as their constant names and turn them back into constants.
 */
package com.seltafen.repository.db.typeConverters

import androidx.room.TypeConverter
import com.seltafen.fitness.support.common.FileSource

class FileSourceConverter {
    @TypeConverter
    fun stringToFileSource(fileSourceString: String): FileSource {
        // Renaming a constant breaks reading rows stored under the old name.
        return FileSource.valueOf(fileSourceString)
    }

    @TypeConverter
    fun fileSourceToString(fileSource: FileSource): String {
        return fileSource.name
    }
}
