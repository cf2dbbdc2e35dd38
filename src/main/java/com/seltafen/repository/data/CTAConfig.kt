/*
 * Holds a link, a default title and titles keyed by locale, all mapped to Firestore fields.
 * ctaTitleLocalized passes title and title_locales to localized and yields an empty string when
 * title is null.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.extension.localized
import com.google.firebase.firestore.PropertyName

data class CTAConfig(
    @get:PropertyName("link") @set:PropertyName("link")
    var link: String? = null,

    @get:PropertyName("title") @set:PropertyName("title")
    var title: String? = null,

    @get:PropertyName("title_locales") @set:PropertyName("title_locales")
    var title_locales: Map<String, String>? = null
) : Model() {

    val ctaTitleLocalized: String
        get() = title?.localized(title_locales) ?: ""
}
