/*
 * Holds segment display settings read from Firestore fields and extends Model. The nested enums
 * give the string values compared against prefix and type.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class SegmentConfig(
    @get:PropertyName("prefix") @set:PropertyName("prefix")
    var prefix: String? = null,

    @get:PropertyName("type") @set:PropertyName("type")
    var type: String? = null,

    @get:PropertyName("shows_tag") @set:PropertyName("shows_tag")
    var showsTag: Boolean? = null
) : Model() {

    enum class Prefix(val v: String) {
        ONLY_TYPE("only_type"),
        ONLY_SELF("only_self"),
        BOTH("both")
    }

    enum class Type(val v: String) {
        SET("set"),
        ROUND("round")
    }

    /**
     * Compares the raw string, so a null or unrecognised type returns false.
     */
    fun isSet(): Boolean {
        return type == Type.SET.v
    }
}
