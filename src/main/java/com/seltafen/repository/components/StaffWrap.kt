/*
 * Pairs a Staff object with an id and remote path behind the Wrap interface and builds child paths
 * under that remote path.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.Staff
import org.json.JSONObject

class StaffWrap(private val _path: String, private val _id: String, val staff: Staff) : Wrap {
    enum class SubCollections(val value: String) {
        TRACKING("tracking")
    }

    override val id: String get() = _id

    override val remotePath: String get() = _path

    override fun toJSON() = JSONObject()

    override fun toHashMap() = hashMapOf<String, Any>()

    override fun toDataObject(): Any = staff

    fun subCollection(sc: ReviewsWrap.SubCollections) = remotePath + "/" + sc.value

    /**
     * Appends the id to the sub-collection path, so path staff/7 with REVIEWS and id r1 gives
     * staff/7/reviews/r1.
     */
    fun documentOfCollection(sc: ReviewsWrap.SubCollections, id: String) = subCollection(sc) + "/" + id
}
