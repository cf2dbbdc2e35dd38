/*
 * Lets Room persist UploadState columns by constant name and restore them from that name.
 */
package com.seltafen.repository.db.typeConverters

import androidx.room.TypeConverter
import com.seltafen.fitness.support.common.UploadState

class UploadStateConverter {
    @TypeConverter
    fun stringToUploadState(uploadStateString: String): UploadState {
        // An unknown or renamed name makes valueOf throw on read.
        return UploadState.valueOf(uploadStateString)
    }

    @TypeConverter
    fun uploadStateToString(uploadState: UploadState): String {
        return uploadState.name
    }
}
