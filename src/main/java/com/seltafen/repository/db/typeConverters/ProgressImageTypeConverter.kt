/*
 * Lets Room store a nullable ProgressImageType as its constant name and map it back.
 */
package com.seltafen.repository.db.typeConverters

import androidx.room.TypeConverter
import com.seltafen.fitness.support.common.ProgressImageType

// A missing type is stored as the string "null"
class ProgressImageTypeConverter {
    @TypeConverter
    fun stringToProgressImageType(progressImageTypeString: String): ProgressImageType? {
        // Checking for the marker before valueOf keeps a stored missing type from throwing.
        return if (progressImageTypeString == "null") null else ProgressImageType.valueOf(
            progressImageTypeString
        )
    }

    @TypeConverter
    fun progressImageTypeToString(progressImageType: ProgressImageType?): String {
        return progressImageType?.name ?: "null"
    }
}
