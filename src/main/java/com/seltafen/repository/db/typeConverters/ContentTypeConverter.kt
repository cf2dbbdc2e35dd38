/*
 * Lets Room store ContentType columns as constant names and read them back.
 */
package com.seltafen.repository.db.typeConverters

import androidx.room.TypeConverter
import com.seltafen.fitness.support.common.ContentType

class ContentTypeConverter {
    @TypeConverter
    fun stringToContentType(contentTypeString: String): ContentType {
        // Throws if the stored text matches no constant name.
        return ContentType.valueOf(contentTypeString)
    }

    @TypeConverter
    fun contentTypeToString(contentType: ContentType): String {
        return contentType.name
    }
}
