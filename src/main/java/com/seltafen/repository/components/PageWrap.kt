/*
 * Wraps a raw page map with its id and remote path, and builds path strings for the page's
 * subcollections and for documents inside them.
 */
package com.seltafen.repository.components

import org.json.JSONObject

class PageWrap(
    private val _id: String,
    private val _path: String,
    val page: HashMap<Any, Any>
) : BasePageWrap() {

    override val id: String
        get() = _id
    override val remotePath: String
        get() = _path

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return page
    }

    fun subCollection(sc: SubCollections): String {
        // Appends the subcollection name to remotePath, so remotePath "pages/p1" with HOME gives
        // "pages/p1/home".
        return "${remotePath}/${sc.value}"
    }

    fun documentOfCollection(sc: SubCollections, id: String): String {
        // Adds the id after the subcollection path: TEMPLATES with "t7" gives
        // "pages/p1/templates/t7".
        return "${subCollection(sc)}/$id"
    }

    enum class SubCollections(val value: String) {
        TEMPLATES("templates"),
        HOME("home")
    }

    enum class StaticDocument(val value: String) {
        FOOTER("footer"),
        HEADER("header"),
        LAYOUT("layout"),
        /**
         * The stored name is "setting", not "settings".
         */
        SETTINGS("setting"),
        TERMS_CONDITIONS("term_condition"),
        PRIVACY_POLICY("privacy_policy")
    }
}
