/*
 * Maps the landing page's call-to-action name, splash title, splash subtitle and thumbnail from
 * snake_case Firestore fields. Each text field is paired with a string-to-string map that the
 * computed getters hand to the localized extension.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.extension.localized
import com.google.firebase.firestore.PropertyName

data class LandingPageInfo(
        @get:PropertyName("cta_name") @set:PropertyName("cta_name") var ctaName : String? = null,
        @get:PropertyName("cta_name_locales") @set:PropertyName("cta_name_locales") var ctaNameLocales : Map<String, String>? = null,
        @get:PropertyName("splash_title") @set:PropertyName("splash_title") var splashTitle : String? = null,
        @get:PropertyName("splash_title_locales") @set:PropertyName("splash_title_locales") var splashTitleLocales : Map<String, String>? = null,
        @get:PropertyName("splash_subtitle") @set:PropertyName("splash_subtitle") var splashSubTitle : String? = null,
        @get:PropertyName("splash_subtitle_locales") @set:PropertyName("splash_subtitle_locales") var splashSubTitleLocales : Map<String, String>? = null,
        @get:PropertyName("thumbnail") @set:PropertyName("thumbnail") var thumbnail : String? = null
 ): Model() {
    /**
     * These getters never return null. A null base string gives an empty string even when its map
     * has entries, because the safe call skips localized. The other two getters follow the same
     * rule.
     */
    val ctaNameLocalized: String
        get() = ctaName?.localized(ctaNameLocales).orEmpty()
    val splashTitleLocalized: String
        get() = splashTitle?.localized(splashTitleLocales).orEmpty()
    val splashSubTitleLocalized: String
        get() = splashSubTitle?.localized(splashSubTitleLocales).orEmpty()
}
