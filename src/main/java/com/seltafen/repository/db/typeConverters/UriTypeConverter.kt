/*
 * Lets Room store a Uri as its string form and parse it back with Uri.parse.
 */
package com.seltafen.repository.db.typeConverters

import androidx.room.TypeConverter
import android.net.Uri

class UriTypeConverter {
    @TypeConverter
    fun stringToUriType(uriString: String): Uri {
        return Uri.parse(uriString)
    }

    @TypeConverter
    fun uriToStringTye(uri: Uri): String {
        return uri.toString()
    }
}
