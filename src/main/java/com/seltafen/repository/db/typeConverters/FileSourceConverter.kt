package com.seltafen.repository.db.typeConverters

import com.seltafen.fitness.support.common.FileSource

class FileSourceConverter {
    /**
     * Throws for unknown names; stored strings must match FileSource constant names exactly.
     */
    fun stringToFileSource(fileSourceString: String): FileSource {
        return FileSource.valueOf(fileSourceString)
    }

    fun fileSourceToString(fileSource: FileSource): String {
        return fileSource.name
    }
}
