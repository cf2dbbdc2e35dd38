/*
 * Pairs a Reviews object with an id and remote path behind the Wrap interface and hands back that
 * same Reviews from toDataObject.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Reviews
import org.json.JSONObject

class ReviewsWrap(private val _path: String, private val _id: String, val reviews: Reviews): Wrap {
    override val id: String get() = _id

    override val remotePath: String get() = _path

    enum class SubCollections(val value: String) {
        REVIEWS("reviews")
    }

    /**
     * Nothing is serialized, so this object and the map below both come back empty.
     */
    override fun toJSON() = JSONObject()

    override fun toHashMap() = hashMapOf<String, Any>()

    override fun toDataObject(): Any = reviews
}
