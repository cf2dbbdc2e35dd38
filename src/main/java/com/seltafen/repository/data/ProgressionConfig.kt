/*
 * Holds two optional card limits read from Firestore under keys equal to the property names. It
 * extends Model, and measurement_card_limit is marked deprecated.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class ProgressionConfig(
    @Deprecated("Not In Use", ReplaceWith(""))
    @get:PropertyName("measurement_card_limit")
    @set:PropertyName("measurement_card_limit")
    var measurement_card_limit: Int? = null,
    @get:PropertyName("exercise_card_limit")
    @set:PropertyName("exercise_card_limit")
    var exercise_card_limit: Int? = null,
) : Model()
