/*
 * Pairs a TrackingOnBoarding object with an id and remote path behind the Wrap interface.
 */
package com.seltafen.repository.components

import com.seltafen.repository.data.TrackingOnBoarding
import org.json.JSONObject

class TrackingOnBoardingWrap(private val _path: String, private val _id: String, val trackingOnBoarding: TrackingOnBoarding) : Wrap {

    override val id: String get() = _id

    override val remotePath: String get() = _path

    /**
     * Both serialized forms are empty, so only toDataObject carries the wrapped value.
     */
    override fun toJSON() = JSONObject()

    override fun toHashMap() = hashMapOf<String, Any>()

    override fun toDataObject(): Any = trackingOnBoarding
}
