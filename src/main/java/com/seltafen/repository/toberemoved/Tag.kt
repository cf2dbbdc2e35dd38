/*
 * Holds one tag as a Model whose properties map to the Firestore fields value, order, sub_op and
 * unit_type. sub_op and unit_type also carry Gson names, so both libraries read and write the same
 * snake_case keys.
 */
package com.seltafen.repository.toberemoved

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

data class Tag(
        @get:PropertyName("value")
        @set:PropertyName("value")
        var value: String,
        @get:PropertyName("order")
        @set:PropertyName("order")
        var order: Int,
        @SerializedName("sub_op")
        @get:PropertyName("sub_op")
        @set:PropertyName("sub_op")
        var subOp: String,
        @SerializedName("unit_type")
        @get:PropertyName("unit_type")
        @set:PropertyName("unit_type")
        var unitType: String) : Model()
