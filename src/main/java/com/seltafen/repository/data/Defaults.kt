/*
 * Wraps a two-level map of default values so that Firestore and Gson both read it under the same
 * key.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

/**
 * SerializedName gives Gson the key that PropertyName gives Firestore.
 */
data class Defaults(
    @SerializedName("defaults") @get:PropertyName("defaults") @set:PropertyName("defaults")
    var defaults: java.util.HashMap<String, java.util.HashMap<String, Any>>? = null
) : Model()
