package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

import java.util.HashMap
import java.util.Locale

data class BannerCTA(@set:PropertyName("enabled") @get:PropertyName("enabled") var enabled: Boolean? = false,
                     @set:PropertyName("link") @get:PropertyName("link") var link: String? = null,
                     @set:PropertyName("text") @get:PropertyName("text") var text: String? = null,
                     @set:PropertyName("text_locales") @get:PropertyName("text_locales") var textLocales: HashMap<String, String>? = null) {
    /**
     * Returns null when enabled is false or null. Otherwise the entry for the device language,
     * e.g. "en", falling back to text, also when textLocales is null.
     */
    fun getButtonTitle(): String? {
        if (enabled == true) {
            val locale = Locale.getDefault()
            val language = locale.language
            return textLocales?.get(language) ?: text
        }
        return null
    }

    companion object {
        const val PACKS = "packs"
        const val EXPLORE = "explore"
    }

}
