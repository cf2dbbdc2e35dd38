package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName
import java.util.HashMap
import java.util.Locale

data class Programs(
    @get:PropertyName("heading")
    @set:PropertyName("heading")
    var heading: String? = null,
    @get:PropertyName("heading_locales")
    @set:PropertyName("heading_locales")
    var headingLocales: HashMap<String, String>? = null,
) {
    /**
     * Returns the heading for the device language, falling back to heading when that language has
     * no entry. If headingLocales is null this returns heading.
     */
    fun getHeadingText(): String? {
        val locale = Locale.getDefault()
        val languageCode = locale.language
        return headingLocales?.get(languageCode) ?: heading
    }
}
