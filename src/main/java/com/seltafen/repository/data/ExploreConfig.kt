/*
 * Holds one explore-section configuration that is read from and written to Firestore, with each
 * stored property mapped by name through its getter and setter, while key and the two local flags
 * stay out of the stored document. Callers resolve display titles for the device language and
 * decide visibility for a given pack. Equality and hashing use the same subset of fields, so
 * instances behave consistently in sets and maps.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName
import java.util.Locale

data class ExploreConfig(
    @get:PropertyName("title")
    @set:PropertyName("title")
    var title: String? = null,

    @get:PropertyName("title_locales")
    @set:PropertyName("title_locales")
    var title_locales: HashMap<String, String>? = null,

    @get:PropertyName("only_tab_title")
    @set:PropertyName("only_tab_title")
    var only_tab_title: String? = null,

    @get:PropertyName("only_tab_title_locales")
    @set:PropertyName("only_tab_title_locales")
    var only_tab_title_locales: HashMap<String, String>? = null,

    @get:PropertyName("search_disabled")
    @set:PropertyName("search_disabled")
    var search_disabled: Boolean? = false,

    @get:PropertyName("bookmark")
    @set:PropertyName("bookmark")
    var bookmark: Boolean? = true,

    @get:PropertyName("enabled")
    @set:PropertyName("enabled")
    var enabled: Boolean? = false,

    @get:PropertyName("in_profile")
    @set:PropertyName("in_profile")
    var in_profile: Boolean? = false,

    @get:PropertyName("position")
    @set:PropertyName("position")
    var position: Int? = null,

    @get:PropertyName("packs")
    @set:PropertyName("packs")
    var packs: HashMap<String, Boolean>? = null,

    @field:Exclude
    var key: String? = null,

    @field:Exclude
    var localBookmarkEnabled: Boolean = false,

    @field:Exclude
    var localSearchEnabled: Boolean = false
) : Model() {
    private var titleLocalized: String? = ""
    private var onlyTitleLocalized: String? = ""

    fun setTitleLocalized(titleLocalized: String?) {
        this.titleLocalized = titleLocalized
    }

    /**
     * Looks up the device language code in title_locales on every call and falls back to title
     * when the map is null or lacks that code; with language "de" and title_locales {"de" to
     * "Entdecken"} it returns "Entdecken", while "fr" returns title.
     */
    fun getTitleLocalized(): String? {
        val language = Locale.getDefault().language
        return title_locales?.get(language) ?: title
    }

    fun setOnlyTitleLocalized(onlyTitleLocalized: String?) {
        this.onlyTitleLocalized = onlyTitleLocalized
    }

    /**
     * Resolves the same way as getTitleLocalized, against only_tab_title_locales and
     * only_tab_title.
     */
    fun getOnlyTitleLocalized(): String? {
        val language = Locale.getDefault().language
        return only_tab_title_locales?.get(language) ?: only_tab_title
    }

    fun enabledWithPack(packId: String?): Boolean {
        return enabled ?: false && isConfigEnabledForPack(packId)
    }

    // No pack restrictions or no pack given means enabled; otherwise the pack's own entry wins, then "all".
    fun isConfigEnabledForPack(packId: String?): Boolean {
        if (packs.isNullOrEmpty()) {
            return true
        }
        return if (packId == null) {
            true
        } else {
            // With packs {"all" to false, "p1" to true}, "p1" yields true and "p2" falls back to
            // "all" and yields false; if neither key existed the result would be true.
            packs?.get(packId) ?: packs?.get("all") ?: true
        }
    }


    /**
     * Only key, both titles, both locale maps, search_disabled, enabled and position are compared,
     * so configs that differ only in bookmark, in_profile, packs or the local flags are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rejects subclasses, which keeps equality symmetric.
        if (javaClass != other?.javaClass) return false

        other as ExploreConfig

        if (key != other.key) return false
        if (title != other.title) return false
        if (title_locales != other.title_locales) return false
        if (only_tab_title != other.only_tab_title) return false
        if (only_tab_title_locales != other.only_tab_title_locales) return false
        if (search_disabled != other.search_disabled) return false
        if (enabled != other.enabled) return false
        if (position != other.position) return false

        return true
    }

    /**
     * Combines exactly the fields equals compares, so equal configs always hash alike; position
     * contributes its own integer value.
     */
    override fun hashCode(): Int {
        var result = key?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (title_locales?.hashCode() ?: 0)
        result = 31 * result + (only_tab_title?.hashCode() ?: 0)
        result = 31 * result + (only_tab_title_locales?.hashCode() ?: 0)
        result = 31 * result + (search_disabled?.hashCode() ?: 0)
        result = 31 * result + (enabled?.hashCode() ?: 0)
        result = 31 * result + (position ?: 0)
        return result
    }
}
