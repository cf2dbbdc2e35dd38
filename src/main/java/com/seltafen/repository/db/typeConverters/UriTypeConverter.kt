package com.seltafen.repository.db.typeConverters

import android.net.Uri

class UriTypeConverter {
    /**
     * Uri.parse does not validate, so any string yields a Uri.
     */
    fun stringToUriType(uriString: String): Uri {
        return Uri.parse(uriString)
    }

    fun uriToStringTye(uri: Uri): String {
        return uri.toString()
    }
}
